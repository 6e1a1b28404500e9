/*
 * Carries a phone number, a verification code and a type, serialized under the JSON keys phone,
 * verifyCode and type. The Java field mobile is written as phone, so renaming the field leaves the
 * wire name unchanged. The constructor rejects null for every value, so the getters never return
 * null.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FinPhoneVerify {
    @SerializedName("phone")
    @NotNull
    private final String mobile;
    @SerializedName("verifyCode")
    @NotNull
    private final String verifyCode;
    @SerializedName("type")
    @NotNull
    private final String type;

    /**
     * All three checks run before any field is assigned, so a null in any position throws and no
     * partly built object escapes.
     */
    public FinPhoneVerify(@NotNull String mobile, @NotNull String verifyCode, @NotNull String type) {
        Intrinsics.checkParameterIsNotNull(mobile, "mobile");
        Intrinsics.checkParameterIsNotNull(verifyCode, "verifyCode");
        Intrinsics.checkParameterIsNotNull(type, "type");
        this.mobile = mobile;
        this.verifyCode = verifyCode;
        this.type = type;
    }

    @NotNull
    public final String getMobile() {
        return mobile;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    @NotNull
    public final String getVerifyCode() {
        return verifyCode;
    }
}
