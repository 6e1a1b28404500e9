/*
 * Builds a readable device name from Build data. For example, manufacturer Acme with model X1
 * gives "Acme X1", while model "Acme X1" is returned unchanged.
 */
package com.syvonix.finochat.components.content;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class BuildKt {
    @NotNull
    public static final String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Intrinsics.checkExpressionValueIsNotNull(model, "model");
        Intrinsics.checkExpressionValueIsNotNull(manufacturer, "manufacturer");
        // The prefix test is case-sensitive, so model "acme X1" still gets "Acme " put in front.
        return !StringsKt.startsWith(model, manufacturer, false) ? manufacturer + ' ' + model : model;
    }
}
