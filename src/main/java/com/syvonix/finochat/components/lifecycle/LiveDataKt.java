package com.syvonix.finochat.components.lifecycle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.v_2;
import androidx.lifecycle.y;

import org.jetbrains.annotations.NotNull;

import r.e0.c.b;
import r.e0.d.l_2;

public final class LiveDataKt {

    @NotNull
    public static final <T> LiveData<T> filter(@NotNull LiveData<T> filter, @NotNull final b<? super T, Boolean> predicate) {
        l_2.b(filter, "$this$filter");
        l_2.b(predicate, "predicate");
        final v_2 result = new v_2();
        result.a(filter, new y<T>() {
            // Values the predicate rejects are never passed on to result; it only receives
            // accepted values.
            @Override
            public final void onChanged(T t) {
                if (predicate.invoke(t)) {
                    result.b(t);
                }
            }
        });
        return result;
    }
}
