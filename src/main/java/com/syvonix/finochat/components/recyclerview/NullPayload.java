/*
 * Provides the default payload for DiffCallback, chosen by mask bit 0x10: it returns null for
 * every pair, so each reported change carries no payload.
 */
package com.syvonix.finochat.components.recyclerview;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class NullPayload extends Lambda implements Function2 {

    public static final com.syvonix.finochat.components.recyclerview.NullPayload INSTANCE =
            new com.syvonix.finochat.components.recyclerview.NullPayload();

    NullPayload() {
        super(2);
    }

    @Override
    @Nullable
    public final Void invoke(Object oldItem, Object newItem) {
        return null;
    }
}
