/*
 * Singleton error consumer that logs any throwable it receives under the tag SharedDiskViewModel
 * with the label "filesByGroup".
 */
package com.syvonix.finochat.netdisk.shareddisk.viewmodel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class FilesByGroupErrorLogger<T> implements Consumer<Throwable> {
    public static final FilesByGroupErrorLogger INSTANCE = new FilesByGroupErrorLogger<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        String tag = "SharedDiskViewModel";
        // Throws if the throwable is null, before anything is logged.
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        companion.e(tag, "filesByGroup", it);
    }
}
