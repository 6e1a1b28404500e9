/*
 * Returns a new CoordinateTransform each time it is invoked; GrayVersionManager passes the shared
 * INSTANCE to LazyKt.lazy, so one transform is built on first use and then reused.
 */
package com.syvonix.lib.applet.modules.grayversion;

import com.syvonix.lib.applet.location.CoordinateTransform;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CoordinateConverterFactory extends Lambda<CoordinateTransform> implements Function0<CoordinateTransform> {
    @NotNull
    @Override
    public final CoordinateTransform invoke() {
        return new CoordinateTransform();
    }

    public static final CoordinateConverterFactory INSTANCE = new CoordinateConverterFactory();

    CoordinateConverterFactory() {
        super(0);
    }
}
