/*
 * Relays an error published on a LiveData into a pending RxJava Single, so a failure in the
 * observed source fails the Single that is waiting on it.
 */
package com.syvonix.finochat.netdisk.impl;

import androidx.lifecycle.Observer;

import io.reactivex.SingleEmitter;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

final class ErrorListener<T> implements Observer<Throwable> {
    final SingleEmitter emitter;

    ErrorListener(SingleEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onChanged(@Nullable Throwable it) {
        SingleEmitter target = this.emitter;
        // A null value throws a NullPointerException instead of reaching the emitter.
        if (it == null) {
            Intrinsics.throwNpe();
            throw (NullPointerException) null;
        } else {
            target.onError(it);
        }
    }
}
