/*
 * Logs a failure of the total-count request under the WalletViewModel tag, using the error's
 * localized message or, when that is null, its string form.
 */
package com.syvonix.finocustomerservice.wallet;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class OrderTotalErrorConsumer<T> implements Consumer<Throwable> {
    /**
     * Holds no state, so one shared instance serves every call.
     */
    public static final OrderTotalErrorConsumer INSTANCE = new OrderTotalErrorConsumer();

    OrderTotalErrorConsumer() {
    }

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String localizedMessage = it.getLocalizedMessage();
        // A null localized message falls back to the throwable's description before this check.
        if (localizedMessage == null) {
            localizedMessage = it.toString();
        }
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
        // Only logs; totalCount keeps whatever value it last held.
        companion.e("WalletViewModel", localizedMessage);
    }
}
