/*
 * Channel categories with a lenient lookup by position that returns NONE instead of throwing. The
 * companion is reached through the static Companion field.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ChannelType {
    PUBLIC,
    PRIVATE,
    SHARE,
    NONE;

    public static final ChannelType.Companion Companion = new ChannelType.Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        @NotNull
        public final ChannelType valueOf(int ordinal) {
            int len = values().length;
            // Out-of-range input falls back rather than throwing: valueOf(1) gives PRIVATE, while
            // valueOf(-1) or valueOf(4) gives NONE.
            return ordinal >= 0 && len > ordinal ? values()[ordinal] : NONE;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
