/*
 * Singleton no-op negative-button action for the dialog that the complete menu item shows in start
 * type 2 when members are selected. invoke calls ignoreCancel and returns Unit, so the selection
 * and filter stay untouched.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.content.DialogInterface;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ResetType2CancelListener extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    public static final com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.ResetType2CancelListener INSTANCE;

    static  {
        INSTANCE = new ResetType2CancelListener();
    }

    /**
     * The arity 1 passed to Lambda records that invoke takes one argument.
     */
    ResetType2CancelListener() {
        super(1);
    }

    // Cancelling only dismisses the dialog.
    public final void ignoreCancel(@NotNull DialogInterface dialogInterface) {
    }

    @Override
    public Unit invoke(DialogInterface dialog) {
        this.ignoreCancel(dialog);
        return Unit.INSTANCE;
    }
}
