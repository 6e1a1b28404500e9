/*
 * Holds only a private log tag string and declares no methods.
 */
package com.syvonix.finochat.utils;

public final class AudioTextConverterKt {
    private static final String TAG = "AudioTextConverter";
}
