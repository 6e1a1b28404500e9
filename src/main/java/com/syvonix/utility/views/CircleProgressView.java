/*
 * Draws a ring progress indicator: a background arc, a progress arc over it from the same start
 * angle, and a centered percent label. Colors, angles, bar width and text size come from XML
 * attributes, and init configures three lazily created paints once. onMeasure makes the view
 * square and fits the arc bounds inside it. setPercentage or setProgress turns a fraction into the
 * progress sweep and schedules a redraw.
 */
package com.syvonix.utility.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.syvonix.utility.R;
import com.syvonix.utility.utils.ContextKt;
import com.syvonix.utility.utils.ViewKt;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class CircleProgressView extends View {

    /**
     * Filled fraction of the ring, where 1 covers all of mSweepAngle.
     */
    private float mPercentage;
    private int mBgColor;
    private int mProgressColor;
    /**
     * Degrees as Canvas.drawArc uses them: 0 is three o'clock and angles grow clockwise.
     */
    private float mStartAngle;
    private float mSweepAngle;
    private float mBarWidth;
    private float mProgressSweepAngle;
    private float mTextSize;
    /**
     * Distance from the vertical center down to the text baseline, derived in init.
     */
    private float mTextDistance;
    private float mMax;
    private float mProgress;
    private int mDefaultSize;

    /**
     * Each lazy delegate creates its object on first access and returns that same instance
     * afterwards, so the paints set up in init are the ones onDraw uses.
     */
    private final Lazy bgPaintDelegate = LazyKt.lazy(BgPaintFunction.INSTANCE);

    private final Lazy progressPaintDelegate = LazyKt.lazy(ProgressPaintFunction.INSTANCE);

    private final Lazy textPaintDelegate = LazyKt.lazy(TextPaintFunction.INSTANCE);

    private final Lazy rectFDelegate = LazyKt.lazy(RectFFunction.INSTANCE);


    /**
     * Only an AttributeSet constructor exists, so the view is built by inflation or with explicit
     * attrs; the defaults set here are overwritten by init.
     */
    public CircleProgressView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        mProgressColor = Color.WHITE;
        mSweepAngle = 360f;
        mTextSize = ViewKt.sp(this, 14f);
        init(context, attrs);
    }

    /**
     * Indices into delegatedProperties are 0 bgPaint, 1 progressPaint, 2 textPaint, 3 rectF.
     */
    private Paint getBgPaint() {
        Lazy lazy = bgPaintDelegate;
        KProperty kProperty = delegatedProperties[0];
        return (Paint) lazy.getValue();
    }

    private Paint getProgressPaint() {
        Lazy lazy = progressPaintDelegate;
        KProperty kProperty = delegatedProperties[1];
        return (Paint) lazy.getValue();
    }

    private RectF getRectF() {
        Lazy lazy = rectFDelegate;
        KProperty kProperty = delegatedProperties[3];
        return (RectF) lazy.getValue();
    }

    private Paint getTextPaint() {
        Lazy lazy = textPaintDelegate;
        KProperty kProperty = delegatedProperties[2];
        return (Paint) lazy.getValue();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray mTypeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        mProgressColor = mTypeArray.getColor(R.styleable.CircleProgressView_progressColor, Color.WHITE);
        mBgColor = mTypeArray.getColor(R.styleable.CircleProgressView_bgColor, Color.GRAY);
        mStartAngle = mTypeArray.getFloat(R.styleable.CircleProgressView_startAngle, 0f);
        mSweepAngle = mTypeArray.getFloat(R.styleable.CircleProgressView_sweepAngle, 360f);
        mBarWidth = mTypeArray.getDimension(R.styleable.CircleProgressView_barWidth, ViewKt.dip(this, 10f));
        mTextSize = mTypeArray.getDimension(R.styleable.CircleProgressView_textSize, ViewKt.sp(this, 14f));
        mTypeArray.recycle();
        mDefaultSize = (int) ContextKt.dip(context, 45f);
        Paint bgPaint = getBgPaint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(mBgColor);
        bgPaint.setAntiAlias(true);
        // Both arcs share the bar width so the progress stroke covers the background stroke
        // exactly.
        bgPaint.setStrokeWidth(mBarWidth);
        Paint progressPaint = getProgressPaint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(mProgressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(mBarWidth);
        Paint textPaint = getTextPaint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(mProgressColor);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(ViewKt.dip(this, 1f));
        textPaint.setTextSize(mTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = getTextPaint().getFontMetrics();
        // Baseline offset is half the text box height minus the descent; for top -20 and bottom 5
        // it is 25/2 - 5 = 7.5, so a baseline 7.5px below center centers the glyphs.
        mTextDistance = (fm.bottom - fm.top) / 2 - fm.bottom;
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST the smaller of default and limit, and UNSPECIFIED
     * keeps the default; e.g. default 135 under AT_MOST 100 gives 100.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == View.MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    public final float getMax() {
        return mMax;
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        // Background is drawn first so the progress arc, with the same bounds and start, paints
        // over it; useCenter false draws only the stroke, not a wedge.
        super.onDraw(canvas);
        // draw background
        canvas.drawArc(
                this.getRectF(),
                this.mStartAngle,
                mSweepAngle,
                false,
                this.getBgPaint()
        );
        // draw progress
        canvas.drawArc(
                this.getRectF(),
                this.mStartAngle,
                this.mProgressSweepAngle,
                false,
                this.getProgressPaint()
        );

        // draw text
        String percentage = String.valueOf((int) (mPercentage * 100)) + "%";
        // The cast truncates, so 0.257 shows "25%"; x is the center because the paint is
        // center-aligned.
        canvas.drawText(percentage, this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2 + mTextDistance, this.getTextPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measureSize(this.mDefaultSize, heightMeasureSpec);
        int width = measureSize(this.mDefaultSize, widthMeasureSpec);
        // The smaller side is used for both dimensions so the ring stays circular.
        int minValue = Math.min(width, height);
        setMeasuredDimension(minValue, minValue);
        // Strokes straddle their path, so bounds are inset by half the bar: a 200px side with a
        // 10px bar gives 5,5 to 195,195. Below twice the bar width the rect keeps its earlier
        // value.
        if (minValue >= mBarWidth * 2) {
            getRectF().set(mBarWidth / 2, mBarWidth / 2, minValue - mBarWidth / 2, minValue - mBarWidth / 2);
        }
    }

    public final void setMax(float max) {
        this.mMax = max;
        Log.d("test", "setMax max : "+max);
    }

    public final void setPercentage(float percentage) {
        this.mPercentage = percentage;
        // e.g. a 360 degree ring at 0.25 gives a 90 degree arc.
        this.mProgressSweepAngle = this.mSweepAngle * this.mPercentage;
        // postInvalidate may be called off the UI thread.
        this.postInvalidate();
    }

    public final void setProgress(float progress) {
        this.mProgress = progress;
        Log.d("test", "setProgress progress : "+progress);
        // e.g. 30 of 120 gives 0.25; mMax starts at 0, so setMax must come first.
        this.mPercentage = (float) this.mProgress / mMax;
        this.mProgressSweepAngle = this.mSweepAngle * this.mPercentage;
        this.postInvalidate();
    }

    /**
     * Property references for the four lazy members, filled once by the static block in the order
     * the getters index them.
     */
    static final KProperty[] delegatedProperties = new KProperty[4];


    static {
        PropertyReference1Impl bgPaint = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "bgPaint", "getBgPaint()Landroid/graphics/Paint;");
        Reflection.property1(bgPaint);
        delegatedProperties[0] = bgPaint;
        PropertyReference1Impl progressPaint = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "progressPaint", "getProgressPaint()Landroid/graphics/Paint;");
        Reflection.property1(progressPaint);
        delegatedProperties[1] = progressPaint;
        PropertyReference1Impl textPaint = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "textPaint", "getTextPaint()Landroid/graphics/Paint;");
        Reflection.property1(textPaint);
        delegatedProperties[2] = textPaint;
        PropertyReference1Impl rectF = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CircleProgressView.class), "rectF", "getRectF()Landroid/graphics/RectF;");
        Reflection.property1(rectF);
        delegatedProperties[3] = rectF;
    }

}
