/*
 * Immutable event value holding a single int limit, which defaults to 0.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdvancedFilterLimitRefresh {
    private final int limit;

    public AdvancedFilterLimitRefresh() {
        this(0, 1, null);
    }

    public AdvancedFilterLimitRefresh(int limit) {
        this.limit = limit;
    }

    public AdvancedFilterLimitRefresh(int limit, int index, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 0 of index selects the default: the no-argument constructor passes (0, 1, null), 1 &
        // 1 is 1, so limit becomes 0.
        this((index & 1) != 0 ? 0 : limit);
    }

    public final int getLimit() {
        return this.limit;
    }
}
