package com.syvonix.finochat.utils;

import android.graphics.Rect;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.security.SecureRandom;

/** Small helpers of the search and room-name screens. */
public final class Utils {

    private static final String RANDOM_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    /** Whether a touch lands outside [view] (a missing view counts as outside). */
    public static boolean isEventOutSideView(@Nullable View view, MotionEvent event) {
        if (view == null) {
            return true;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return !rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** [length] random letters and digits, leaving out the look-alikes (I, l, O, o, 0, 1). */
    public static String getRandomChar(int length) {
        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            result.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return result.toString();
    }

    /** Keeps typed text to [max] characters. */
    public static InputFilter getLengthFilter(int max) {
        return new InputFilter.LengthFilter(max);
    }

    /** Drops line breaks from typed or pasted text. */
    public static InputFilter getNewlineFilter() {
        return (source, start, end, dest, dstart, dend) -> {
            String typed = source.subSequence(start, end).toString();
            if (typed.indexOf('\n') < 0 && typed.indexOf('\r') < 0) {
                return null;
            }
            return typed.replace("\r", "").replace("\n", "");
        };
    }

    /** [text] with every occurrence of [keyword] (any case) in [color]. */
    public static CharSequence highLight(@ColorInt int color, @Nullable String text, @Nullable String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
