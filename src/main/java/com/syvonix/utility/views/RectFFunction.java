/*
 * Lazy initializer for CircleProgressView's arc bounds; invoke returns a new empty RectF, which
 * onMeasure later fills.
 */
package com.syvonix.utility.views;

import android.graphics.RectF;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RectFFunction extends Lambda<RectF> implements Function0<RectF> {

    public static final RectFFunction INSTANCE = new RectFFunction();

    RectFFunction() {
        super(0);
    }

    @Override
    @NotNull
    public final RectF invoke() {
        return new RectF();
    }

}
