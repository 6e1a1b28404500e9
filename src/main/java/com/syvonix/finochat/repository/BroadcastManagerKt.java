/*
 * Sends an implicit broadcast carrying one string extra, and defines an action and extra key for
 * opening a portfolio detail view.
 */
package com.syvonix.finochat.repository;

import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class BroadcastManagerKt {
    @NotNull
    public static final String BROADCAST_ACTION_OPEN_PORTFOLIO_DETAIL = "com.syvonix.finochat.event.openportfoliodetail";
    @NotNull
    public static final String EXTRA_OPEN_PORTFOLIO_DETAIL = "openPortfolioDetail";

    /**
     * No package or component is set, so the intent reaches any receiver registered for the
     * action; receivers read the value with getStringExtra(extraName).
     */
    public static final void sendBroadcast(@NotNull Context context, @NotNull String action, @NotNull String extraName, @NotNull String extra) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(extraName, "extraName");
        Intrinsics.checkParameterIsNotNull(extra, "extra");
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extraName, extra);
        context.sendBroadcast(intent);
    }
}
