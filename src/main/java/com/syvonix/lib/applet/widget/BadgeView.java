package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tab's badge: a red rounded label with the text, hidden while the text is null.
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(100);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /** Null hides the badge; "" shows a dot, any other text a label. */
    public void setText(String text) {
        super.setText(text);
        setVisibility(text == null ? GONE : VISIBLE);
        int pad = TextUtils.isEmpty(text) ? 8 : 12;
        setPadding(pad, 2, pad, 2);
    }
}
