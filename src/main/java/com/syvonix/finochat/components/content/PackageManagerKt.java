/*
 * PackageManager helpers that look up an installed app's icon or label by package name. Both
 * return null instead of throwing when the lookup fails, and they print the stack trace. Callers
 * must therefore treat a null result as an unknown or unreadable package.
 */
package com.syvonix.finochat.components.content;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PackageManagerKt {
    @Nullable
    public static final Drawable getAppIcon(@NotNull PackageManager packageManager, @NotNull String packageName) {
        Intrinsics.checkParameterIsNotNull(packageManager, "$this$getAppIcon");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static final String getAppName(@NotNull PackageManager packageManager, @NotNull String packageName) {
        Intrinsics.checkParameterIsNotNull(packageManager, "$this$getAppName");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        try {
            // The flags value 0 requests no extra metadata, and the label is turned into a plain
            // String.
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
