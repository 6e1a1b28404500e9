/*
 * Lazy initializer for CircleProgressView's background paint; the shared INSTANCE returns a new,
 * unconfigured Paint on each invoke.
 */
package com.syvonix.utility.views;

import android.graphics.Paint;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BgPaintFunction extends Lambda<Paint> implements Function0<Paint> {

    public static final BgPaintFunction INSTANCE = new BgPaintFunction();

    BgPaintFunction() {
        super(0);
    }

    @Override
    @NotNull
    public final Paint invoke() {
        return new Paint();
    }

}
