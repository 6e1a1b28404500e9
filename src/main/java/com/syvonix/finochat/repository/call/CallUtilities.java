package com.syvonix.finochat.repository.call;

import java.util.Locale;

/** Helpers for call events: a call's length as the message rows show it. */
public final class CallUtilities {

    private CallUtilities() {
    }

    /** A duration in seconds as "m:ss", or "h:mm:ss" from one hour on (e.g. 75 gives "1:15"). */
    public static String formatSecondsToHMS(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
