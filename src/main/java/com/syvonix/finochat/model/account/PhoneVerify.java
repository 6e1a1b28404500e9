/*
 * Pairs a phone number with a verification code, written under the JSON keys phone and
 * verification_code. Both values are required: the constructor throws on null.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneVerify {
    @SerializedName("phone")
    @NotNull
    private final String mobile;
    /**
     * The wire key here is verification_code in snake case, unlike the verifyCode key in
     * FinPhoneVerify, so the two classes are not interchangeable payloads.
     */
    @SerializedName("verification_code")
    @NotNull
    private final String verification;

    public PhoneVerify(@NotNull String mobile, @NotNull String verification) {
        Intrinsics.checkParameterIsNotNull(mobile, "mobile");
        Intrinsics.checkParameterIsNotNull(verification, "verification");
        this.mobile = mobile;
        this.verification = verification;
    }

    @NotNull
    public final String getMobile() {
        return mobile;
    }

    @NotNull
    public final String getVerification() {
        return verification;
    }
}
