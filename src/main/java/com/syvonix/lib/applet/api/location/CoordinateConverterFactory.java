/*
 * Supplies a new CoordinateTransform each time it is invoked; LocationApi passes INSTANCE to
 * LazyKt.lazy, so it runs at most once per LocationApi.
 */
package com.syvonix.lib.applet.api.location;

import com.syvonix.lib.applet.location.CoordinateTransform;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CoordinateConverterFactory extends Lambda<CoordinateTransform> implements Function0<CoordinateTransform> {
    /**
     * A single shared instance is enough, since the factory holds no state.
     */
    static final CoordinateConverterFactory INSTANCE = new CoordinateConverterFactory();

    CoordinateConverterFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final CoordinateTransform invoke() {
        return new CoordinateTransform();
    }
}
