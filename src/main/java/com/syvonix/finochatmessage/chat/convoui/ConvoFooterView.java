/*
 * Footer row of a notice card: inflates its layout, keeps its single text view, and lets callers
 * set the text and color.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.utils.Log;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ConvoFooterView extends RelativeLayout {
    private TextView footerText;

    public ConvoFooterView(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        inflate(context, R.layout.view_convo_notice_footer, this);
        View findViewById = findViewById(R.id.convo_footer_text);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "findViewById(R.id.convo_footer_text)");
        // Kept for the life of the view; both setters write to this one view.
        this.footerText = (TextView) findViewById;
    }

    @NotNull
    public final ConvoFooterView setFooterText(@NotNull String text) {
        Intrinsics.checkParameterIsNotNull(text, "str");
        this.footerText.setText(text);
        return this;
    }

    public final void setTextColor(@NotNull String color) {
        Intrinsics.checkParameterIsNotNull(color, "color");
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws on anything else;
        // the failure is only logged, and the previous color stays in place.
        try {
            this.footerText.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            Log.Companion.e("ConvoFooter", "setTextColor(" + color + ") -> " + e.getMessage());
        }
    }
}
