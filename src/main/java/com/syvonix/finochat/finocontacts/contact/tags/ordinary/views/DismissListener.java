/*
 * A singleton one-argument function that dismisses the DialogInterface it is given, used as a
 * dialog button action that only closes the dialog.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.content.DialogInterface;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DismissListener extends Lambda implements Function1 {

    public static final DismissListener INSTANCE = new DismissListener();

    DismissListener() {
        super(1);
    }

    public final void dismissDialog(@NotNull DialogInterface it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        it.dismiss();
    }

    /**
     * Casts the argument to DialogInterface, so any other type throws ClassCastException, and then
     * returns Unit.
     */
    @Override
    public Object invoke(Object p) {
        this.dismissDialog((DialogInterface) p);
        return Unit.INSTANCE;
    }

}
