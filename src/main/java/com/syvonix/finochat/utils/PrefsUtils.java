package com.syvonix.finochat.utils;

import android.content.Context;

import androidx.annotation.Nullable;

/** Values kept per module, each module in its own private preferences file. */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    public static void putString(Context context, String module, String key, @Nullable String value) {
        context.getSharedPreferences(module, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Nullable
    public static String getString(Context context, String module, String key, @Nullable String defValue) {
        return context.getSharedPreferences(module, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void remove(Context context, String module, String key) {
        context.getSharedPreferences(module, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
