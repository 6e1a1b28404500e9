/*
 * Two order groups with fixed integer codes: GRAB is 1 and DISPATCH is 2.
 */
package com.syvonix.finocustomerservice.model;

public enum OrderGroup {
    GRAB(1), DISPATCH(2);

    private final int value;

    OrderGroup(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
