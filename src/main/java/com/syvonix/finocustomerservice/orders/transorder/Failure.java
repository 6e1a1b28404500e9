package com.syvonix.finocustomerservice.orders.transorder;

import org.jetbrains.annotations.NotNull;

/**
 * A failed transfer: carries the error the submit request ended with.
 */
public final class Failure extends TransOrderItem {

    @NotNull
    private final Throwable error;

    public Failure(@NotNull Throwable error) {
        super(null);
        this.error = error;
    }

    @NotNull
    public final Throwable getError() {
        return error;
    }
}
