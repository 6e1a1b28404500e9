/*
 * Login request body, serialized by Gson under the keys given in each annotation. loginType,
 * userId, password and token must be non-null: the main constructor checks them and throws before
 * any field is set. The other fields may be null, and only appType and accountType can change
 * after construction, through their setters. A second constructor takes a bit mask that can
 * replace organization and mid with null before delegating to the main one.
 */
package com.syvonix.finochat.repository.login.models;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserLogin {
    @SerializedName("loginType")
    @NotNull
    private final String loginType;
    @SerializedName("userId")
    @NotNull
    private final String userId;
    @SerializedName("password")
    @NotNull
    private final String password;
    @SerializedName("mobile")
    @Nullable
    private final String mobile;
    @SerializedName("verification")
    @Nullable
    private final String verification;
    @SerializedName("token")
    @NotNull
    private final String token;
    @SerializedName("appType")
    @Nullable
    private String appType;
    @SerializedName("account_type")
    @Nullable
    private String accountType;
    @SerializedName("organization")
    @Nullable
    private final String organization;
    @SerializedName("mid")
    @Nullable
    private final String mid;

    public UserLogin(@NotNull String loginType, @NotNull String userId, @NotNull String password,
                     @Nullable String mobile, @Nullable String verification, @NotNull String token,
                     @Nullable String appType, @Nullable String accountType,
                     @Nullable String organization, @Nullable String mid) {
        super();
        // The four checks run before any assignment, so a null in any required argument fails
        // construction outright.
        Intrinsics.checkParameterIsNotNull(loginType, "loginType");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(password, "password");
        Intrinsics.checkParameterIsNotNull(token, "token");
        this.loginType = loginType;
        this.userId = userId;
        this.password = password;
        this.mobile = mobile;
        this.verification = verification;
        this.token = token;
        this.appType = appType;
        this.accountType = accountType;
        this.organization = organization;
        this.mid = mid;
    }
    // Default-argument bridge: mask bits 0x100 / 0x200 replace organization / mid with null
    public UserLogin(String loginType, String userId, String password,
                                  String mobile, String verification, String token,
                                  String appType, String accountType,
                                  String organization, String mid, int mask, DefaultConstructorMarker marker) {
        // Only bits 256 and 512 are read. For example, mask 256 passes organization as null but
        // keeps mid; mask 768 nulls both; mask 1 changes nothing.
        this(loginType, userId, password, mobile, verification, token,
                appType, accountType, (mask & 256) != 0 ? null : organization,
                (mask & 512) != 0 ? null : mid);
    }
    @Nullable
    public final String getAccountType() {
        return this.accountType;
    }

    @Nullable
    public final String getAppType() {
        return this.appType;
    }

    @NotNull
    public final String getLoginType() {
        return this.loginType;
    }

    @Nullable
    public final String getMid() {
        return this.mid;
    }

    @Nullable
    public final String getMobile() {
        return this.mobile;
    }

    @Nullable
    public final String getOrganization() {
        return this.organization;
    }

    @NotNull
    public final String getPassword() {
        return this.password;
    }

    @NotNull
    public final String getToken() {
        return this.token;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    @Nullable
    public final String getVerification() {
        return this.verification;
    }

    public final void setAccountType(@Nullable String accountType) {
        this.accountType = accountType;
    }

    public final void setAppType(@Nullable String appType) {
        this.appType = appType;
    }
}
