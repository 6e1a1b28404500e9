/*
 * Lazy initializer for CircleProgressView's percent label paint; the shared INSTANCE returns a
 * new, unconfigured Paint on each invoke.
 */
package com.syvonix.utility.views;

import android.graphics.Paint;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TextPaintFunction extends Lambda<Paint> implements Function0<Paint> {

    public static final TextPaintFunction INSTANCE = new TextPaintFunction();

    TextPaintFunction() {
        super(0);
    }

    @Override
    @NotNull
    public final Paint invoke() {
        return new Paint();
    }

}
