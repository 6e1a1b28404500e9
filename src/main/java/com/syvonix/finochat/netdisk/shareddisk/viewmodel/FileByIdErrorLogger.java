/*
 * Singleton error consumer that logs any throwable it receives under the tag SharedDiskViewModel
 * with the label "fileById".
 */
package com.syvonix.finochat.netdisk.shareddisk.viewmodel;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class FileByIdErrorLogger<T> implements Consumer<Throwable> {

    public static final FileByIdErrorLogger INSTANCE = new FileByIdErrorLogger<>();

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        String tag = "SharedDiskViewModel";
        // Throws if the throwable is null, before anything is logged.
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        companion.e(tag, "fileById", it);
    }

}
