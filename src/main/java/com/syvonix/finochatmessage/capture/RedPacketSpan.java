/*
 * Makes a clickable span for red-packet notices that runs an RxJava Action when tapped and draws
 * in a fixed red colour resource without underline. The Context it is given is kept only to
 * resolve that colour each time the span is drawn.
 */
package com.syvonix.finochatmessage.capture;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvonix.finochat.sdkcommon.R;

import io.reactivex.functions.Action;
import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class RedPacketSpan extends ClickableSpan {

    final Action action;

    /**
     * Held for the life of the span so updateDrawState can resolve the colour resource.
     */
    final Context context;

    RedPacketSpan(Action action, Context context) {
        this.action = action;
        this.context = context;
    }

    @Override
    public void onClick(@NotNull View view) {
        try {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // Any Throwable from the action is rethrown as-is instead of being wrapped.
            action.run();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        Intrinsics.checkParameterIsNotNull(ds, "ds");
        ds.setUnderlineText(false);
        // Resolves the colour on every draw through ContextCompat, which also works on older API
        // levels.
        ds.setColor(ContextCompat.getColor(context, R.color.color_e44046));
    }

    // Rethrows checked exceptions from the action without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
