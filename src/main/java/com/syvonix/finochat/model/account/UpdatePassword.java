/*
 * Holds the old and new password under the camelCase keys oldPassword and newPassword. This
 * differs from the new_password key used by ResetPassword. Both values are checked for null on
 * construction, and there are no getters.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class UpdatePassword {
    @SerializedName("oldPassword")
    private final String oldPassword;
    @SerializedName("newPassword")
    private final String newPassword;

    public UpdatePassword(@NotNull String oldPassword, @NotNull String newPassword) {
        Intrinsics.checkParameterIsNotNull(oldPassword, "oldPassword");
        Intrinsics.checkParameterIsNotNull(newPassword, "newPassword");
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
