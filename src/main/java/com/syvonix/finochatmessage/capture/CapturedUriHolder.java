/*
 * Keeps a single process-wide Uri in a static field that any caller can set or read; it starts
 * null.
 */
package com.syvonix.finochatmessage.capture;

import android.net.Uri;

import org.jetbrains.annotations.Nullable;

public final class CapturedUriHolder {
    @Nullable
    private static Uri capturedUri;

    @Nullable
    public static final Uri getCapturedUri() {
        return CapturedUriHolder.capturedUri;
    }

    public static final void setCapturedUri(@Nullable Uri value) {
        CapturedUriHolder.capturedUri = value;
    }

}
