/*
 * Makes a clickable text span that runs an RxJava Action when tapped and draws in the paint's own
 * link colour with no underline.
 */
package com.syvonix.finochatmessage.capture;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import io.reactivex.functions.Action;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class LinkSpan extends ClickableSpan {

    final Action action;

    LinkSpan(Action action) {
        this.action = action;
    }

    @Override
    public void onClick(@NotNull View view) {
        try {
            Intrinsics.checkParameterIsNotNull(view, "view");
            action.run();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        Intrinsics.checkParameterIsNotNull(ds, "ds");
        ds.setUnderlineText(false);
        // Uses the paint's linkColor, so the colour follows the view's theme rather than a fixed
        // value.
        ds.setColor(ds.linkColor);
    }

    // Rethrows checked exceptions from the action without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
