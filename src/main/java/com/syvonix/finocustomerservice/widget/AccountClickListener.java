/*
 * Click listener that opens the funds account screen through Anko's activity starter with no
 * extras; it uses the context given at construction and does nothing when that context is null.
 */
package com.syvonix.finocustomerservice.widget;

import android.content.Context;
import android.view.View;

import com.syvonix.finocustomerservice.mine.FundsAccountActivity;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;

final class AccountClickListener implements View.OnClickListener {

    final Context context;

    AccountClickListener(Context context) {
        this.context = context;
    }

    public final void onClick(View view) {
        Context ctx = this.context;
        if (ctx != null) {
            AnkoInternals.internalStartActivity(ctx, FundsAccountActivity.class, new Pair[0]);
        }

    }

}
