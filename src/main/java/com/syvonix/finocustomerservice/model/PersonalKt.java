/*
 * Holds one string key whose value equals its own name.
 */
package com.syvonix.finocustomerservice.model;

import org.jetbrains.annotations.NotNull;

public final class PersonalKt {
    @NotNull
    public static final String EXTRA_COMPANY = "EXTRA_COMPANY";
}
