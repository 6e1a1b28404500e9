/*
 * Generic event keyed by a string. RxBus.post(key, value) creates it, and RxBus.observe(key)
 * matches its key with equals and passes on only the value.
 */
package com.syvonix.finochat.repository.eventbus;

import org.jetbrains.annotations.NotNull;

public class KeyEvent<T> implements Event {
    @NotNull
    private final String key;
    private final T value;

    @NotNull
    public final String getKey() {
        return this.key;
    }

    public final T getValue() {
        return this.value;
    }

    public void post() {
        Event.DefaultImpls.post(this);
    }

    public KeyEvent(@NotNull String key, T value) {
        this.key = key;
        this.value = value;
    }
}
