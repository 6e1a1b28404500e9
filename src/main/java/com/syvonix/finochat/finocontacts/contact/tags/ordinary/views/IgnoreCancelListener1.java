package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.content.DialogInterface;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Negative button for the type 1 reset dialog. It does nothing, so the selection is kept.
 */
final class IgnoreCancelListener1 extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    public static final com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.IgnoreCancelListener1 INSTANCE;

    static  {
        INSTANCE = new IgnoreCancelListener1();
    }

    /**
     * Arity 1 matches the single DialogInterface argument.
     */
    IgnoreCancelListener1() {
        super(1);
    }

    // Cancelling only dismisses the dialog.
    public final void ignoreCancel(@NotNull DialogInterface dialogInterface) {
    }

    @Override
    public Unit invoke(DialogInterface obj) {
        this.ignoreCancel(obj);
        return Unit.INSTANCE;
    }
}
