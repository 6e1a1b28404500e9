/*
 * An EditText that keeps the caret pinned at the end of its text. It also drops any touch-down
 * that comes less than 500 ms after the previous one, so quick repeated taps do not reach the
 * normal text handling.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NoDoubleClickEdieText extends AppCompatEditText {

    private long lastTime;

    public NoDoubleClickEdieText(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so attrs falls back to null and the style to 0.
        this(context, null, 0, 6, null);
    }

    public NoDoubleClickEdieText(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 defaults only the style, so the given attrs pass through.
        this(context, attrs, 0, 4, null);
    }

    public NoDoubleClickEdieText(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // The bits of mask select which arguments fall back to their defaults.
    public NoDoubleClickEdieText(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable it = getText();
        // Any selection change, such as a tap in the middle or a dragged range, collapses to the
        // end of the text; with no text the caret goes to 0.
        setSelection(it != null ? it.length() : 0);
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        // lastTime updates even on dropped taps, so taps kept under 500 ms apart stay
        // blocked. The first tap passes because lastTime starts at 0.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            long moTime = currentTime - lastTime;
            lastTime = currentTime;
            // A touch-down 300 ms after the last one is consumed by returning true and never
            // reaches the superclass. Only ACTION_DOWN is timed, so moves and ups go straight to
            // the superclass.
            if (moTime < 500) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
