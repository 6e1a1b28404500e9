/*
 * Bundles the five values a registration sends (phone, user id, display name, verification code
 * and password) under snake_case JSON keys. Every value is required and checked for null in the
 * constructor, and the fields are final, so an instance never changes after it is built.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class Register {
    @SerializedName("phone")
    @NotNull
    private final String phone;
    /**
     * The Java name userId becomes user_id on the wire; the field name and the serialized key must
     * be changed together only through the annotation.
     */
    @SerializedName("user_id")
    @NotNull
    private final String userId;
    @SerializedName("display_name")
    @NotNull
    private final String displayName;
    @SerializedName("verification_code")
    @NotNull
    private final String verificationCode;
    @SerializedName("password")
    @NotNull
    private final String password;

    /**
     * The parameters are all Strings, so callers must pass them in this exact order; swapping two
     * of them compiles without error.
     */
    public Register(@NotNull String phone, @NotNull String userId, @NotNull String displayName, @NotNull String verificationCode, @NotNull String password) {
        Intrinsics.checkParameterIsNotNull(phone, "phone");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(verificationCode, "verificationCode");
        Intrinsics.checkParameterIsNotNull(password, "password");
        this.phone = phone;
        this.userId = userId;
        this.displayName = displayName;
        this.verificationCode = verificationCode;
        this.password = password;
    }

    @NotNull
    public final String getDisplayName() {
        return displayName;
    }

    @NotNull
    public final String getPassword() {
        return password;
    }

    @NotNull
    public final String getPhone() {
        return phone;
    }

    @NotNull
    public final String getUserId() {
        return userId;
    }

    @NotNull
    public final String getVerificationCode() {
        return verificationCode;
    }
}
