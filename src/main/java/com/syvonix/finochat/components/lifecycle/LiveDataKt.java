/*
 * Builds a LiveData that passes on only those values of a source LiveData for which a predicate
 * returns true.
 */
package com.syvonix.finochat.components.lifecycle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LiveDataKt {

    @NotNull
    public static final <T> LiveData<T> filter(@NotNull LiveData<T> filter, @NotNull final Function1<? super T, Boolean> predicate) {
        Intrinsics.checkParameterIsNotNull(filter, "$this$filter");
        Intrinsics.checkParameterIsNotNull(predicate, "predicate");
        final MediatorLiveData<T> result = new MediatorLiveData<>();
        result.addSource(filter, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                // A rejected value is dropped and the result keeps its last accepted value. Until
                // a value passes, the result has none. Being a MediatorLiveData, it only receives
                // source values while it has active observers.
                if (predicate.invoke(t)) {
                    result.setValue(t);
                }
            }
        });
        return result;
    }
}
