/*
 * Vertical layout that shows text cut to a maximum line count, with a toggle view to expand or
 * collapse it. setText flags a remeasure; the next onMeasure lays the text out at full length,
 * records its full height, and if it has more lines than maxCollapsedLines shows the toggle and,
 * while collapsed, clamps the lines and records the collapsed height. A click on either child
 * flips the state and runs an ExpandAnimation that moves the layout height and the text's max
 * height between those recorded heights while fading the text in from animAlphaStart. The child
 * views are bound by id in onFinishInflate, so the inflated layout must contain both ids.
 */
package com.syvonix.finocustomerservice.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finocustomerservice.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    protected TextView contentTextView;
    protected TextView toggleView;
    private Drawable expandDrawable;
    private Drawable collapseDrawable;
    /**
     * Height of the text with every line shown plus compound padding; set in onMeasure only when
     * the text has more lines than maxCollapsedLines.
     */
    private int fullHeight;
    /**
     * Measured height of the whole layout in the collapsed state; a collapse animation ends at
     * this height.
     */
    private int collapsedHeight;
    /**
     * Part of the layout height not taken by the text view (toggle and padding); subtracted from
     * each animated height to get the text view's max height.
     */
    private int extraHeight;
    private int animDuration;
    private float animAlphaStart;
    /**
     * Starts true, so new text is clamped to maxCollapsedLines on its first measure.
     */
    private boolean collapsed = true;
    private int maxCollapsedLines;
    /**
     * True from a click until the animation ends; onInterceptTouchEvent returns it, so children
     * receive no touches meanwhile.
     */
    private boolean animating;
    private OnExpandStateChangeListener listener;

    /** Key under which the collapsed state is stored in checkedStates. */
    private int position;

    /** Whether or not the View needs to be measured.
     * This flag is used to exit early from the onMeasure method, and is set in setText. */
    private boolean needsMeasure;

    /** Collapsed states, keyed by position. */
    private SparseBooleanArray checkedStates;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * getLineTop at the line count gives the bottom of the last line; adding the compound paddings
     * gives the full height, e.g. 10 lines of 20 px with paddings 4 and 4 give 208. The text view
     * must already have a layout, so this is only called after a measure.
     */
    private static int getTextViewHeight(TextView textView) {
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() +
                textView.getCompoundPaddingBottom();
        return desired + padding;
    }

    /**
     * Load Drawable resources, using the context's theme on Lollipop and later
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable loadDrawable(Context ctx, int resId) {
        Resources res = ctx.getResources();
        // The theme-aware getDrawable overload exists from Lollipop; older versions use the one
        // without a theme.
        return hasLollipop() ? res.getDrawable(resId, ctx.getTheme()) : res.getDrawable(resId);
    }

    /**
     * Bind the child views by id and set their click listeners
     */
    private void bindViews() {
        contentTextView = (TextView) findViewById(R.id.expandable_text);
        contentTextView.setOnClickListener(this);
        toggleView = (TextView) findViewById(R.id.expand_collapse);
        toggleView.setOnClickListener(this);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        animAlphaStart = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);

        if (expandDrawable == null) {
            expandDrawable = loadDrawable(getContext(), R.drawable.ic_expand_more_black_12dp);
        }

        if (collapseDrawable == null) {
            collapseDrawable = loadDrawable(getContext(), R.drawable.ic_expand_less_black_12dp);
        }

        typedArray.recycle();
        setOrientation(VERTICAL);
        // Starts hidden; setText makes it visible only for non-empty text, and onMeasure skips the
        // toggle logic while it is GONE.
        setVisibility(GONE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void applyAlphaAnimation(View v, float alpha) {
        // setAlpha exists from Honeycomb; older versions get the same look from a zero-length
        // AlphaAnimation that keeps its end state.
        if (hasHoneycomb()) {
            v.setAlpha(alpha);
        } else {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            v.startAnimation(animation);
        }
    }

    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public CharSequence getText() {
        // Returns empty text when the children have not been bound yet.
        return contentTextView == null ? "" : contentTextView.getText();
    }

    @Override
    public void onClick(View view) {
        // Text that fits in maxCollapsedLines leaves the toggle GONE, so clicks on the text then
        // change nothing.
        if (toggleView.getVisibility() != View.VISIBLE) {
            return;
        }

        collapsed = !collapsed;
        if (collapsed) {
            toggleView.setText(R.string.expand);
            toggleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_expand_more_black_12dp, 0);
        } else {
            toggleView.setText(R.string.collapse);
            toggleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    R.drawable.ic_expand_less_black_12dp, 0);
        }

        // Stores the new state under position only when a state map has been supplied.
        if (checkedStates != null) {
            checkedStates.put(position, collapsed);
        }

        // Animate the content
        animating = true;

        Animation animation;

        if (collapsed) {
            // Collapsing animates from the current height back to the height recorded when
            // onMeasure clamped the text.
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            // Expanding adds the hidden part of the text to the current height, e.g. layout 300,
            // text view 240 and full text 600 give a target of 660.
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullHeight - contentTextView.getHeight());
        }

        animation.setFillAfter(true);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Text alpha drops to animAlphaStart when the animation starts, then
                // applyTransformation raises it back toward 1.
                applyAlphaAnimation(contentTextView, animAlphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;

                if(listener != null) {
                    // Reports expanded as the opposite of collapsed, after the height has reached
                    // its end value.
                    listener.onExpandStateChanged(contentTextView, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clears any earlier animation so the new one starts from the current height.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation is running, intercept the touch event.
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If this TextView needs measuring
        if(!needsMeasure || getVisibility() == GONE) {
            // With no pending text change, or while hidden, this measures normally and keeps the
            // current line limit and toggle state.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Reset the flag
        needsMeasure = false;

        // Hide the toggle for now
        toggleView.setVisibility(View.GONE);
        // Allow the content text view to use as many lines as it needs to
        contentTextView.setMaxLines(Integer.MAX_VALUE);
        // Re-measure with new setup
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The line count here comes from the unlimited measure above, e.g. 12 lines with a maximum
        // of 8 go on to show the toggle, while 8 lines return with the toggle still GONE.
        if (contentTextView.getLineCount() <= maxCollapsedLines) {
            // If the TextView will take up less than maxCollapsedLines, hide the toggle
            return;
        } else {
            // Otherwise, show the toggle
            fullHeight = getTextViewHeight(contentTextView);
            if (collapsed) {
                // We need to collapse it
                contentTextView.setMaxLines(maxCollapsedLines);
            }
            toggleView.setVisibility(View.VISIBLE);
            // Measures again so the visible toggle and the clamped line count are included in the
            // measured height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (collapsed) {
                // Posted because getHeight values are only set by the layout that follows this
                // measure; extraHeight becomes the layout height minus the text view height.
                contentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        extraHeight = getHeight() - contentTextView.getHeight();
                    }
                });

                // getMeasuredHeight is already valid after super.onMeasure, so the collapsed
                // height is kept at once.
                collapsedHeight = getMeasuredHeight();
            }

        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        if(LinearLayout.HORIZONTAL == orientation) {
            // Horizontal orientation is rejected, since the text and toggle are stacked and
            // heights are animated vertically.
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    /**
     * Set the text to be displayed.
     */
    public void setText(CharSequence text) {
        // Makes the next onMeasure rerun the full-height and toggle logic for the new text.
        needsMeasure = true;
        // An expand or collapse leaves its end height fixed in the layout params; new text is
        // measured to its own height again.
        if (getLayoutParams() != null) {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        contentTextView.setText(text);
        // Empty or null text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public interface OnExpandStateChangeListener {

        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /**
     * Interpolates the layout height linearly from startHeight to endHeight and relays out on
     * every frame, using the outer view's duration, alpha start and extraHeight.
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View view;

        public ExpandAnimation(View v, int startHeight, int endHeight) {
            this.view = v;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // E.g. start 300, end 660 at time 0.5 gives 480, and the text view's max height
            // becomes 480 minus extraHeight.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            contentTextView.setMaxHeight(newHeight - extraHeight);

            // Skips the fade when the start alpha is exactly 1; otherwise alpha rises linearly to
            // 1, e.g. from 0.7 to 0.85 halfway.
            if (Float.compare(animAlphaStart, 1.0f) != 0) {
                applyAlphaAnimation(contentTextView, animAlphaStart + interpolatedTime * (1.0f - animAlphaStart));
            }
            // The height written here stays in the layout params after the animation, until
            // setText resets it to WRAP_CONTENT.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework this animation changes the view's size.
            return true;
        }
    }


}
