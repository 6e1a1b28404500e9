/*
 * A two-option tab switch whose left and right labels come from XML attributes or setters. Tapping
 * either label notifies the listener with LEFT or RIGHT and then restyles both labels. The chosen
 * label turns bold with its highlighted background and theme colour; the other turns normal with
 * its plain background and grey text. select reuses the same click handlers through performClick,
 * so choosing a tab in code also notifies the listener. No tab is styled as chosen until the first
 * tap or select call.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.utility.utils.ResourceKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RadioTab extends RelativeLayout {

    @Nullable
    private String leftText;
    @Nullable
    private String rightText;

    /**
     * Called before the restyling on every tap, including a tap on the tab that is already chosen;
     * when null, taps only restyle.
     */
    @Nullable
    private ITabSelectedListener tabSelectedListener;

    /**
     * Positions passed to the listener and accepted by select.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public RadioTab(@NotNull final Context context) {
        // Mask 6 defaults both arguments, giving null attrs and style 0.
        this(context, null, 0, 6, null);
    }

    public RadioTab(@NotNull final Context context, @Nullable final AttributeSet attrs) {
        // Mask 4 keeps attrs and defaults only the style to 0.
        this(context, attrs, 0, 4, null);
    }

    public RadioTab(@NotNull final Context context, @Nullable final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating first gives the listeners and setters the two labels they look up.
        inflate(context, R.layout.tab_radio, this);
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The listener fires before the labels change, so a listener that reads the views
                // still sees the previous styling.
                ITabSelectedListener tabSelectedListener = RadioTab.this.getTabSelectedListener();

                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(LEFT);
                }

                TextView tv_left = (TextView) findViewById(R.id.tv_left);
                tv_left.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                TextView tv_left1 = (TextView) findViewById(R.id.tv_left);
                // Each side has a plain background and a _pre background; the handler for a side
                // gives that side its _pre one and gives the other side its plain one.
                tv_left1.setBackground(context.getResources().getDrawable(R.drawable.corner_radio_tab_left_pre));
                ((TextView) findViewById(R.id.tv_left)).setTextColor(ResourceKt.attrColor(context, R.attr.TP_color_normal));


                TextView tv_right = (TextView) findViewById(R.id.tv_right);
                tv_right.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


                TextView tv_right1 = (TextView) findViewById(R.id.tv_right);
                tv_right1.setBackground(context.getResources().getDrawable(R.drawable.corner_radio_tab_right));
                ((TextView) findViewById(R.id.tv_right)).setTextColor(Color.parseColor("#999999"));

            }
        });
        ((TextView) findViewById(R.id.tv_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ITabSelectedListener tabSelectedListener = RadioTab.this.getTabSelectedListener();

                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(RIGHT);
                }

                TextView tv_left = (TextView) findViewById(R.id.tv_left);
                tv_left.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                TextView tv_left1 = (TextView) findViewById(R.id.tv_left);
                tv_left1.setBackground(context.getResources().getDrawable(R.drawable.corner_radio_tab_left));
                ((TextView) findViewById(R.id.tv_left)).setTextColor(Color.parseColor("#999999"));

                TextView tv_right = (TextView) findViewById(R.id.tv_right);
                tv_right.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                ((TextView) findViewById(R.id.tv_right)).setTextColor(ResourceKt.attrColor(context, R.attr.TP_color_normal));

                TextView tv_right1 = (TextView) findViewById(R.id.tv_right);
                tv_right1.setBackground(context.getResources().getDrawable(R.drawable.corner_radio_tab_right_pre));

            }
        });

        // Absent attributes come back as null, which the setters store and show as empty labels;
        // attrs is null when built from code. The array is recycled only after both reads.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioTab);
        setLeftText(mTypedArray.getString(R.styleable.RadioTab_leftText));
        setRightText(mTypedArray.getString(R.styleable.RadioTab_rightText));
        mTypedArray.recycle();
    }

    // The bits of mask select which arguments fall back to their defaults.
    public RadioTab(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void setTabSelectedListener(@Nullable ITabSelectedListener l) {
        tabSelectedListener = l;
    }

    /**
     * Keeps the field and the label in step; the constructor calls this after inflation, so the
     * label view exists.
     */
    public final void setLeftText(@Nullable String value) {
        leftText = value;
        TextView tv_left = (TextView) findViewById(R.id.tv_left);
        tv_left.setText(value);
    }

    public final void setRightText(@Nullable String value) {
        rightText = value;
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(value);
    }

    @Nullable
    public final String getLeftText() {
        return leftText;
    }

    @Nullable
    public final String getRightText() {
        return rightText;
    }

    @Nullable
    public final ITabSelectedListener getTabSelectedListener() {
        return tabSelectedListener;
    }

    /**
     * Any position other than LEFT picks the right tab, so select(5) acts like select(RIGHT); the
     * click handler does the listener call and the restyling.
     */
    public final void select(int position) {
        ((TextView) findViewById(position == LEFT ? R.id.tv_left : R.id.tv_right)).performClick();
    }

    public interface ITabSelectedListener {
        void onTabSelected(int position);
    }
}
