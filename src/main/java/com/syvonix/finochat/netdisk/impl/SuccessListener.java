/*
 * Delivers a file list published on a LiveData as the success value of a pending Single. It is the
 * counterpart of the error relay attached to the same load.
 */
package com.syvonix.finochat.netdisk.impl;

import androidx.lifecycle.Observer;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.List;

import io.reactivex.SingleEmitter;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

final class SuccessListener<T> implements Observer<List<? extends SpaceFile>> {
    final SingleEmitter emitter;

    SuccessListener(SingleEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onChanged(@Nullable List<? extends SpaceFile> it) {
        SingleEmitter target = this.emitter;
        // A null list throws a NullPointerException rather than completing the Single with null.
        if (it == null) {
            Intrinsics.throwNpe();
            throw (NullPointerException) null;
        } else {
            target.onSuccess(it);
        }
    }
}
