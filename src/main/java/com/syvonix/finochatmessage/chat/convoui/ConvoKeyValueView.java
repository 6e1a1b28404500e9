/*
 * Builds a list of key-value rows. Each bindItem call inflates one new row, fills it and appends
 * it, so repeated calls stack rows and nothing is ever cleared.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConvoKeyValueView extends LinearLayout {
    public ConvoKeyValueView(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void bindItem(@Nullable String key, @Nullable String value, @Nullable String keyColor, @Nullable String valueColor) {
        // Inflated without a parent, then attached by addView at the end, after all fields are
        // set.
        View itemView = View.inflate(getContext(), R.layout.item_convo_notice_content_kv, null);
        TextView keyView = (TextView) itemView.findViewById(R.id.convo_notice_content_key);
        TextView valueView = (TextView) itemView.findViewById(R.id.convo_notice_content_value);
        if (key != null) {
            Intrinsics.checkExpressionValueIsNotNull(keyView, "keyView");
            StringBuilder sb = new StringBuilder();
            // Keys are cut to their first four characters and given a full-width colon, e.g.
            // "Amount" becomes "Amou" followed by that colon.
            sb.append(StringsKt.take(key, 4));
            sb.append("\uff1a");
            keyView.setText(sb.toString());
        }
        if (value != null) {
            Intrinsics.checkExpressionValueIsNotNull(valueView, "valueView");
            valueView.setText(value);
        }
        // A null argument leaves the row's layout default in place; a color string that
        // Color.parseColor rejects is ignored silently, keeping the default color.
        if (keyColor != null) {
            try {
                keyView.setTextColor(Color.parseColor(keyColor));
            } catch (Exception unused) {
            }
        }
        if (valueColor != null) {
            try {
                valueView.setTextColor(Color.parseColor(valueColor));
            } catch (Exception unused2) {
            }
        }
        addView(itemView);
    }
}
