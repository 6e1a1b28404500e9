/*
 * Singleton Kotlin function object used as the negative-button action of the dialog that
 * TagsTypesActivity shows on back press. invoke forwards the dialog to the empty ignoreCancel and
 * returns Unit, which meets Anko's button callback type.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import android.content.DialogInterface;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IgnoreCancelListener extends Lambda<Unit> implements Function1<DialogInterface, Unit> {
    public static final com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.IgnoreCancelListener INSTANCE;

    static  {
        INSTANCE = new IgnoreCancelListener();
    }

    /**
     * The arity 1 passed to Lambda records that invoke takes one argument.
     */
    IgnoreCancelListener() {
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
