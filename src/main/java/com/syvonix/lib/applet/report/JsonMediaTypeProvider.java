/*
 * Supplies the "application/json; charset=utf-8" media type as a no-argument function;
 * CommonReporter's lazy holder invokes it on first use to type its request bodies.
 */
package com.syvonix.lib.applet.report;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.MediaType;

final class JsonMediaTypeProvider extends Lambda<MediaType> implements Function0<MediaType> {
    public static final JsonMediaTypeProvider INSTANCE = new JsonMediaTypeProvider();

    JsonMediaTypeProvider() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    @Nullable
    public final MediaType invoke() {
        return MediaType.parse("application/json; charset=utf-8");
    }
}
