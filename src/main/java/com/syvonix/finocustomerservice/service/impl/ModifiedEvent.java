/*
 * Immutable bus event carrying one flag, which is relayed to the personal-card caller as modified.
 */
package com.syvonix.finocustomerservice.service.impl;

public final class ModifiedEvent {
    private final boolean modified;

    public final boolean getModified() {
        return this.modified;
    }

    public ModifiedEvent(boolean modified) {
        this.modified = modified;
    }
}
