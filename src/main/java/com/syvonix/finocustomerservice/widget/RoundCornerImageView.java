/*
 * Image view that clips its drawing to a rectangle with rounded corners. Each corner takes its own
 * radius attribute, falling back to the shared radius when that attribute is zero or absent;
 * onLayout stores the view size and onDraw builds the clip path from it, skipping the clip when
 * the view is too small for the radii.
 */
package com.syvonix.finocustomerservice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvonix.finocustomerservice.R;

public class RoundCornerImageView extends AppCompatImageView {

    /**
     * Zero; a corner radius equal to it counts as unset.
     */
    private int defaultRadius = 0;
    // 通用角度
    private int radius;
    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    private float viewWidth;
    private float viewHeight;

    public RoundCornerImageView(Context context) {
        this(context, null);
        // Repeats initAttributes after the chained constructors have already run it; it reads the
        // same attributes and sets the same fields again.
        initAttributes(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Also repeats initAttributes after the three-argument constructor, with the same result.
        initAttributes(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Before API 18 clipPath works only with software rendering, so the layer is switched
            // to software there.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        radius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_radius, defaultRadius);
        leftTopRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_top_radius, defaultRadius);
        rightTopRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_top_radius, defaultRadius);
        rightBottomRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_bottom_radius, defaultRadius);
        leftBottomRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_bottom_radius, defaultRadius);
        // A corner given as zero, or not given, takes the shared radius, e.g. radius 16 with
        // left_top 0 gives 16; so a corner cannot be made square while radius is non-zero.
        if(defaultRadius == leftTopRadius) {
            leftTopRadius = radius;
        }

        if(defaultRadius == rightTopRadius) {
            rightTopRadius = radius;
        }

        if(defaultRadius == rightBottomRadius) {
            rightBottomRadius = radius;
        }

        if(defaultRadius == leftBottomRadius) {
            leftBottomRadius = radius;
        }

        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Clips only when the widest left and right radii fit the width and the widest top and
        // bottom radii fit under the height, e.g. all radii 16 need a width of at least 32 and a
        // height above 32.
        int radiusRightWidth = Math.max(leftTopRadius, leftBottomRadius) + Math.max(rightTopRadius, rightBottomRadius);
        int radiusRightHeight = Math.max(leftTopRadius, rightTopRadius) + Math.max(leftBottomRadius, rightBottomRadius);
        if (viewWidth >= radiusRightWidth && viewHeight > radiusRightHeight) {
            Path path = new Path();
            path.moveTo(leftTopRadius, 0);
            path.lineTo(viewWidth - rightTopRadius, 0);
            // A quadratic curve with its control point at the corner draws each rounded corner
            // between the two straight edges.
            path.quadTo(viewWidth, 0, viewWidth, rightTopRadius);
            path.lineTo(viewWidth, viewHeight - rightBottomRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - rightBottomRadius, viewHeight);
            path.lineTo(leftBottomRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - leftBottomRadius);
            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);
            // Clipping before super.onDraw makes the image draw only inside the path.
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is stored here for onDraw; before the first layout both are 0, so the size check
        // fails unless every radius is 0, and even then the strict height test skips the clip.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }
}
