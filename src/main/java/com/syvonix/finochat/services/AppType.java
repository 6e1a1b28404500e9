package com.syvonix.finochat.services;

import org.jetbrains.annotations.NotNull;

/**
 * Each constant stores its own name, so getValue returns "STAFF" or "RETAIL".
 */
public enum AppType {
    STAFF("STAFF"),
    RETAIL("RETAIL");

    @NotNull
    private final String value;

    AppType(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
