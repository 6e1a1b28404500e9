/*
 * Zero-argument factory handed to LazyKt.lazy in SuperviseApi; each invoke builds a new
 * SuperviseInfoProvider from the captured Context, and the lazy wrapper keeps the first one it
 * gets.
 */
package com.syvonix.lib.applet.api.supervise;

import android.content.Context;

import com.syvonix.lib.applet.supervise.SuperviseInfoProvider;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SuperviseManagerFactory extends Lambda<SuperviseInfoProvider> implements Function0<SuperviseInfoProvider> {
    final Context context;

    SuperviseManagerFactory(Context context) {
        // The 0 passed to Lambda is its arity, matching Function0.
        super(0);
        this.context = context;
    }

    @Override
    @NotNull
    public final SuperviseInfoProvider invoke() {
        return new SuperviseInfoProvider(this.context);
    }
}
