/*
 * Stateless singleton function object that builds a fresh NormalLocationManager each time it is
 * invoked. LocationHelper passes INSTANCE to LazyKt.lazy, so within one helper it runs at most
 * once.
 */
package com.syvonix.lib.applet.location;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NormalLocationManagerFactory extends Lambda<NormalLocationManager> implements Function0<NormalLocationManager> {
    public static final NormalLocationManagerFactory INSTANCE = new NormalLocationManagerFactory();

    NormalLocationManagerFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final NormalLocationManager invoke() {
        return new NormalLocationManager();
    }
}
