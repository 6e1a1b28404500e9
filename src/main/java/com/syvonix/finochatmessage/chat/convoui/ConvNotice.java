/*
 * Shows a dismissable banner with a message and background color that hides itself after a delay.
 * show makes the view visible, fills in the text and color, then hands the delay to scheduleHide.
 * The close button also goes through scheduleHide, and both share one hide task, so each new show
 * or close replaces the pending timer rather than stacking another.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConvNotice extends FrameLayout {
    /**
     * Views looked up by id, filled on first request so that later lookups skip findViewById.
     */
    private HashMap _$_findViewCache;

    // Single hide task, so a new notice cancels the timer of the previous one
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            ConvNotice.this.setVisibility(View.GONE);
        }
    };

    public ConvNotice(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so both attributeSet and defStyleAttr take their defaults,
        // null and 0.
        this(context, null, 0, 6, null);
    }

    public ConvNotice(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        // Mask 4 defaults only defStyleAttr to 0 and keeps the given attributeSet.
        this(context, attributeSet, 0, 4, null);
    }

    public ConvNotice(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        View.inflate(context, R.layout.layout_conv_notice, this);
        ((ImageView) _$_findCachedViewById(R.id.convNoticeClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Mask 1 defaults the delay to 0, so tapping close hides the notice at once.
                ConvNotice.scheduleHide$default(ConvNotice.this, 0, 1, null);
            }
        });
    }

    // Default-argument bridge: bits of mask mark which trailing arguments take their defaults
    public ConvNotice(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        // A stored null reads as a miss, so an id that is not found is looked up again each time.
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final void show(@NotNull String message, int hideDelaySeconds, int backgroundColor) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        setVisibility(View.VISIBLE);
        TextView textView = (TextView) _$_findCachedViewById(R.id.convNoticeText);
        Intrinsics.checkExpressionValueIsNotNull(textView, "convNoticeText");
        textView.setText(message);
        ((RelativeLayout) _$_findCachedViewById(R.id.convNoticeContainer)).setBackgroundColor(backgroundColor);
        scheduleHide(hideDelaySeconds);
    }

    public final void scheduleHide(int delaySeconds) {
        // Cancel any earlier timer first, or an older notice's hide could fire while a newer one
        // is showing.
        removeCallbacks(hideRunnable);
        if (delaySeconds == 0) {
            setVisibility(View.GONE);
        } else {
            // Seconds become milliseconds, e.g. 5 gives 5000; the product is an int, so delays
            // must stay below about 2,147,483 seconds.
            postDelayed(hideRunnable, (long) (delaySeconds * 1000));
        }
    }

    public static void scheduleHide$default(ConvNotice convNotice, int delaySeconds, int mask, Object unused) {
        if ((mask & 1) != 0) {
            delaySeconds = 0;
        }
        convNotice.scheduleHide(delaySeconds);
    }
}
