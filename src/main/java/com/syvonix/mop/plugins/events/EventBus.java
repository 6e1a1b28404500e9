/*
 * Keeps one PublishSubject for the whole process: emit pushes events into it, and getObservable
 * hands it to subscribers. Subscribers see only the events emitted after they subscribe, because
 * PublishSubject keeps no past events.
 */
package com.syvonix.mop.plugins.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

// Process-wide bus that relays emitted events to all subscribers
public final class EventBus {

    private EventBus() {
    }

    public static final EventBus instance = new EventBus();

    private static final PublishSubject<Object> subject;

    @NotNull
    public final Observable<Object> getObservable() {
        return subject;
    }

    @NotNull
    private static final PublishSubject<Object> publishSubject() {
        return PublishSubject.create();
    }

    static {
        subject = publishSubject();
    }

    public final void emit(@NotNull Object event) {
        // Each subscriber is called synchronously on the thread that calls emit, unless the
        // subscriber adds its own scheduler.
        subject.onNext(event);
    }
}
