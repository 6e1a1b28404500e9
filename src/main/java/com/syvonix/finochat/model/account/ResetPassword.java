/*
 * Carries a verification code and a new password under the snake_case keys verification_code and
 * new_password. Both are required, and with no getters the values are reached only through
 * serialization.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ResetPassword {
    @SerializedName("verification_code")
    private final String verificationCode;
    @SerializedName("new_password")
    private final String newPassword;

    /**
     * A null in either argument throws before either field is set.
     */
    public ResetPassword(@NotNull String verificationCode, @NotNull String newPassword) {
        Intrinsics.checkParameterIsNotNull(verificationCode, "verificationCode");
        Intrinsics.checkParameterIsNotNull(newPassword, "newPassword");
        this.verificationCode = verificationCode;
        this.newPassword = newPassword;
    }
}
