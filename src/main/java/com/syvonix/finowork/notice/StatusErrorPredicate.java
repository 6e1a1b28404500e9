/*
 * Logs a failed notice status update and returns true for every error. As a result,
 * onErrorComplete in openNotice turns any such failure into normal completion.
 */
package com.syvonix.finowork.notice;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

final class StatusErrorPredicate<T> implements Predicate<Throwable> {
    public static final StatusErrorPredicate INSTANCE = new StatusErrorPredicate<>();

    @Override
    public final boolean test(@NotNull Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        Log.Companion.e("NoticeDetailViewModel", "updateStatus", it);
        return true;
    }
}
