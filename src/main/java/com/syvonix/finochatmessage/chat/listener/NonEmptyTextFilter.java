/*
 * Stream predicate that passes only non-empty strings; QrCodeOption uses it to drop empty QR
 * decode results before they reach the menu.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Predicate;

final class NonEmptyTextFilter<T> implements Predicate<String> {

    public static final NonEmptyTextFilter INSTANCE = new NonEmptyTextFilter();

    @Override
    public final boolean test(@NotNull String it) {
        return !TextUtils.isEmpty(it);
    }
}
