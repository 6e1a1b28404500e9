/*
 * Provides the default payload for DiffItemCallback, chosen by bit 4 of its mask: it returns null
 * for every pair, so changed items come without a payload.
 */
package com.syvonix.finochat.components.recyclerview;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ItemNullPayload extends Lambda implements Function2 {

    public static final com.syvonix.finochat.components.recyclerview.ItemNullPayload INSTANCE =
            new com.syvonix.finochat.components.recyclerview.ItemNullPayload();

    ItemNullPayload() {
        super(2);
    }

    @Override
    @Nullable
    public final Void invoke(Object oldItem, Object newItem) {
        return null;
    }
}
