/*
 * A one-argument function that TaskManager.init runs on the UI thread to create the shared
 * Handler, which ForegroundTracker later uses to post and cancel the background check.
 */
package com.syvonix.finochat.components.app;

import android.content.Context;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CreateHandler extends Lambda implements Function1 {
    public static final CreateHandler INSTANCE = new CreateHandler();

    CreateHandler() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        // Bridges the generic Function1 call to the typed overload and returns Unit.
        invoke((Context) o);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
        // A Handler built without arguments binds to the current thread's Looper, so running here
        // puts its callbacks on the UI thread.
        TaskManager.handler = new Handler();
    }
}
