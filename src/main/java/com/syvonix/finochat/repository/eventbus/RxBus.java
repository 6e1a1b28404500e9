/*
 * Process-wide event bus over one RxJava PublishSubject. post pushes any object, or a key and
 * value wrapped in KeyEvent, and observers filter the shared stream by type or by key.
 */
package com.syvonix.finochat.repository.eventbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class RxBus {

    /**
     * A PublishSubject does not replay, so only subscribers attached before a post receive that
     * event.
     */
    private static final PublishSubject<Object> bus;
    public static final RxBus INSTANCE = new RxBus();

    private RxBus() {
    }

    @NotNull
    public static Observable<Object> asObservable() {
        return (Observable)bus;
    }

    @NotNull
    public static <T> Observable<T> observe() {
        asObservable();
        Intrinsics.needClassReification();
        throw null;
    }

    @NotNull
    public static <T> Observable<T> observe(@NotNull String key) {
        Observable<KeyEvent> keyEvents = asObservable().filter(it -> it instanceof KeyEvent).cast(KeyEvent.class);
        // The cast to T is unchecked, so a mismatched value type fails with ClassCastException
        // only where the subscriber uses it.
        return keyEvents.filter(it -> Intrinsics.areEqual(it.getKey(), key)).map(it -> (T) it.getValue());
    }

    public static void post(@NotNull Object event) {
        bus.onNext(event);
    }

    public static void post(@NotNull String key, @NotNull Object value) {
        bus.onNext(new KeyEvent<>(key, value));
    }

    static {
        PublishSubject<Object> subject = PublishSubject.create();
        bus = subject;
    }
}
