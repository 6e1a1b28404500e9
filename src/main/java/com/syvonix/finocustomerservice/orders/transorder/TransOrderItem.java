package com.syvonix.finocustomerservice.orders.transorder;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Base type for transfer-list rows; subclasses can reach only the marker constructor.
 */
public abstract class TransOrderItem {
    private TransOrderItem() {
    }

    // Lets subclasses reach the private constructor.
    public TransOrderItem(DefaultConstructorMarker marker) {
        this();
    }
}
