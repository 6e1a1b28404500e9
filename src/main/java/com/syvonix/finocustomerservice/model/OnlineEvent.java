/*
 * Event carrying one immutable online flag, posted through the Event interface's DefaultImpls.post
 * with itself as the argument.
 */
package com.syvonix.finocustomerservice.model;

import com.syvonix.finochat.repository.eventbus.Event;

public final class OnlineEvent implements Event {
    private final boolean online;

    public OnlineEvent(boolean online) {
        this.online = online;
    }

    public final boolean getOnline() {
        return online;
    }

    @Override
    public void post() {
        DefaultImpls.post(this);
    }
}
