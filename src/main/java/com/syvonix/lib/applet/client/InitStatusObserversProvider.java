/*
 * Factory for FinAppClient's lazily created init-observer list. Invoke returns a new empty
 * ArrayList each time; the lazy delegate calls it on the first observer access, so all callers
 * share one list.
 */
package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.interfaces.FinCallback;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InitStatusObserversProvider extends Lambda<ArrayList<FinCallback<Object>>>
        implements Function0<ArrayList<FinCallback<Object>>> {
    public static final InitStatusObserversProvider INSTANCE = new InitStatusObserversProvider();

    InitStatusObserversProvider() {
        super(0);
    }

    @Override
    @NotNull
    public final ArrayList<FinCallback<Object>> invoke() {
        return new ArrayList<>();
    }
}
