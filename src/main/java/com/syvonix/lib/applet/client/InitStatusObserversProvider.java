package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.interfaces.FinCallback;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import r.e0.c.a;
import r.e0.d.m_2;

final class InitStatusObserversProvider extends m_2<ArrayList<FinCallback<Object>>>
        implements a<ArrayList<FinCallback<Object>>> {
    public static final InitStatusObserversProvider INSTANCE = new InitStatusObserversProvider();

    InitStatusObserversProvider() {
        super(0);
    }

    /**
     * Starts the init observer list empty. FinAppClient keeps it in initStatusObservers$delegate
     * and clears it after success or error.
     */
    @Override
    @NotNull
    public final ArrayList<FinCallback<Object>> invoke() {
        return new ArrayList<>();
    }
}
