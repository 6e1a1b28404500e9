package com.syvonix.finocustomerservice.wallet;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only logs a failed later-page request. The callback is never invoked, so that page gets no
 * result.
 */
final class AfterLoadErrorConsumer<T> implements Consumer<Throwable> {
    public static final AfterLoadErrorConsumer INSTANCE = new AfterLoadErrorConsumer();

    AfterLoadErrorConsumer() {
    }

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String localizedMessage = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
        // A throwable with a null localized message falls back to its string form, so this check passes.
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
        companion.e("WalletDataSource", localizedMessage);
    }
}
