/*
 * An immutable value object carrying a single flag that tells whether the call to start is a video
 * call. Equality, hash code and string form all depend on that flag alone.
 */
package com.syvonix.finochatmessage.chat.listener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StartIpCallEvent {
    private final boolean isVideoCall;

    public final boolean isVideoCall() {
        return this.isVideoCall;
    }

    public StartIpCallEvent(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
    }

    public boolean equals(@Nullable Object obj) {
        // The same instance is equal at once. Any other object is equal only if it is a
        // StartIpCallEvent with the same flag.
        if (this != obj) {
            if (obj instanceof StartIpCallEvent) {
                StartIpCallEvent startIpCallEvent = (StartIpCallEvent) obj;
                if (this.isVideoCall == startIpCallEvent.isVideoCall) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        boolean videoCall = this.isVideoCall;
        // False maps to 0 and true to 1, so equal events always hash alike.
        return videoCall ? 1 : 0;
    }

    @NotNull
    public String toString() {
        return "StartIpCallEvent(isVideoCall=" + this.isVideoCall + ")";
    }
}
