/*
 * Supplies the confirm-button format string from string resources as a zero-argument function, so
 * that a lazy holder reads the resource on first use rather than at construction.
 */
package com.syvonix.finochat.finocontacts.contact.customed;

import android.content.Context;

import com.syvonix.finochat.finocontacts.R;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ConfirmTextProvider  extends Lambda<String> implements Function0<String>{
    final Context context;

    ConfirmTextProvider(Context context){
        super(0);
        this.context=context;
    }

    @NotNull
    @Override
    public final String invoke() {
        // A null context throws the Kotlin null-pointer error here. The following throw only
        // satisfies the compiler, because throwNpe never returns.
        if (this.context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return this.context.getString(R.string.confirm_with_count);
    }
}
