package com.syvonix.finocustomerservice.wallet;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a failed staff-integral request by logging under "WalletViewModel". staffIntegral is
 * left unchanged.
 */
final class StaffIntegralErrorConsumer<T> implements Consumer<Throwable> {
    public static final StaffIntegralErrorConsumer INSTANCE = new StaffIntegralErrorConsumer();

    StaffIntegralErrorConsumer() {
    }

    @Override
    public final void accept(Throwable it) {
        Log.Companion companion = Log.Companion;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String localizedMessage = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
        // A null localized message falls back to the throwable's description, so this check passes and it is logged.
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "it.localizedMessage");
        companion.e("WalletViewModel", localizedMessage);
    }
}
