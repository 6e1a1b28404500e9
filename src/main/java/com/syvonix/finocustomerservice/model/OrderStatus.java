/*
 * Order states with integer codes 0 to 8, where NONE is 0.
 */
package com.syvonix.finocustomerservice.model;

public enum OrderStatus {
    ASSIGNED(1),
    PROCESSING(2),
    ENDED(3),
    EVALUATED(4), // 已评价
    CANCELED(5),
    DISPATCH_TIMEOUT(6),
    HANDLE_TIMEOUT(7),
    TURNING(8),
    NONE(0);

    private final int value;

    OrderStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Compares codes, not identity. ENDED (3) and every later code up to TURNING (8) count as
     * ended, while NONE (0), ASSIGNED (1) and PROCESSING (2) do not.
     */
    public final boolean isEnded() {
        return this.value >= ENDED.getValue();
    }

    public final boolean isProcessing() {
        return this == PROCESSING;
    }
}
