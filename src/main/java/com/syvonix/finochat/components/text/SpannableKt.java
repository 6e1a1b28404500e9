/*
 * Creates a new SpannableContext, passes it to the init function and returns the
 * SpannableStringBuilder that function builds; a null init throws before anything runs.
 */
package com.syvonix.finochat.components.text;

import android.text.SpannableStringBuilder;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SpannableKt {
    @NotNull
    public static final SpannableStringBuilder span(@NotNull Function1<? super SpannableContext, ? extends SpannableStringBuilder> init) {
        Intrinsics.checkNotNullParameter(init, "init");
        return init.invoke(new SpannableContext());
    }
}
