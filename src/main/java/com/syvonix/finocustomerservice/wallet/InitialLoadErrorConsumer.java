/*
 * Logs a failed initial page request under the WalletDataSource tag; one stateless INSTANCE serves
 * every loadInitial call.
 */
package com.syvonix.finocustomerservice.wallet;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class InitialLoadErrorConsumer<T> implements Consumer<Throwable> {
    public static final InitialLoadErrorConsumer INSTANCE = new InitialLoadErrorConsumer();

    InitialLoadErrorConsumer() {
    }

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        // The throwable itself must be non-null; only its message gets a fallback.
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String localizedMessage = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
        // A null localized message is replaced by the throwable's description before this check.
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
        // Uses the same tag as the later-page error consumer, so initial and later load failures
        // log together.
        companion.e("WalletDataSource", localizedMessage);
    }
}
