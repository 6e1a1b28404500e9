/*
 * Input filter that keeps the edited text at most maxLen characters long and discards a single
 * space inserted on its own.
 */
package com.syvonix.finochat.components.text;

import android.text.InputFilter;
import android.text.Spanned;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class MaxLengthFilter implements InputFilter {

    private final int maxLen;

    public MaxLengthFilter(int i) {
        maxLen = i;
    }

    @Nullable
    @Override
    public CharSequence filter(@Nullable CharSequence source, int start, int end,
                               @NotNull Spanned dest, int dstart, int dend) {

        if (Intrinsics.areEqual(source, " ")) return "";

        int destLen = dest.length();
        int oldLen = dend - dstart;
        int sourceLen = end - start;

        // Room left once the replaced range is removed. With maxLen 10, dest length 8 and 2
        // selected characters replaced, 10-(8-2)=4 source characters are kept. Returning null
        // keeps the whole source unchanged.
        int retain = maxLen - (destLen - oldLen);
        if (retain <= 0) return "";
        if (retain >= sourceLen) return null;
        return source == null ? null : source.subSequence(start, start + retain);
    }

}
