/*
 * Order types with integer codes. ALL is -1, outside the range 1 to 3 used by the concrete types.
 */
package com.syvonix.finocustomerservice.model;

public enum OrderType {
    ALL(-1),
    CONSULT(1),
    KNOWLEDGE(2),
    LEAVE_MSG(3);

    private final int value;

    OrderType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
