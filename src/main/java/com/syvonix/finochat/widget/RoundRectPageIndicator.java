/*
 * Draws one rounded bar per page of a bound ViewPager in a row, with the current page's bar in the
 * selected colour and the others in the unselected colour. Bar sizes, gap, centring and colours
 * come from styled attributes read once in the main constructor, with dp defaults. Each setter
 * stores its value and calls invalidate. setViewPager registers the view as the pager's
 * page-change listener. After that, onPageSelected updates mCurrentPage and redraws, and all three
 * page callbacks are passed on to an optional external listener.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.sdkcommon.R;

import com.viewpagerindicator.PageIndicator;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RoundRectPageIndicator extends View implements PageIndicator {

    /**
     * Index of the page drawn as selected. It is set by setCurrentItem and onPageSelected, and
     * onDraw pulls it back when it goes past the page count.
     */
    private int mCurrentPage;
    private float lineWidth;
    private float gapWidth;
    private float lineHeight;
    private float lineRoundRadius;
    /**
     * Flag 1 is antialiasing, so the rounded ends draw smoothly.
     */
    private final Paint mPaintUnselected = new Paint(1);
    private final Paint mPaintSelected = new Paint(1);
    private ViewPager mViewPager;
    /**
     * Optional external listener that receives forwarded scroll and selection events. When it is
     * null, nothing is forwarded.
     */
    private ViewPager.OnPageChangeListener mListener;

    private boolean isCentered = true;

    /**
     * Both values are overwritten in the constructor by setSelectedColor and setUnSelectedColor.
     * Those setters are the only places the paints get their colour.
     */
    private int selectedColor = android.R.color.holo_red_dark;
    private int unSelectedColor = android.R.color.darker_gray;

    private final void setCentered(boolean centered) {
        isCentered = centered;
        invalidate();
    }

    private final void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    private final void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    private final void setLineRoundRadius(float roundRadius) {
        this.lineRoundRadius = roundRadius;
        invalidate();
    }

    private final void setGapWidth(float gapWidth) {
        this.gapWidth = gapWidth;
        invalidate();
    }

    private final void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        mPaintSelected.setColor(selectedColor);
        invalidate();
    }

    public final int getUnSelectedColor() {
        return unSelectedColor;
    }

    public final void setUnSelectedColor(int unSelectedColor) {
        this.unSelectedColor = unSelectedColor;
        mPaintUnselected.setColor(unSelectedColor);
        invalidate();
    }

    /**
     * Unless the width is EXACTLY, the content width is count bars plus count-1 gaps. For example,
     * 3 pages with 30px bars and 8px gaps give 3*30 + 2*8 = 106px. AT_MOST (wrap_content) caps
     * this at the offered size and UNSPECIFIED takes it as it is. With no pager bound, the spec
     * size is returned unchanged.
     */
    private final int measureWidth(int measureSpec) {
        int modeWidth = MeasureSpec.getMode(measureSpec);
        int sizeWidth = MeasureSpec.getSize(measureSpec);
        if (modeWidth != MeasureSpec.EXACTLY) {
            if (mViewPager != null) {
                PagerAdapter adapter = mViewPager.getAdapter();
                int count = adapter.getCount();
                int contentWidth = (int) (((float) count * this.lineWidth + gapWidth * (float) (count - 1)));
                if (modeWidth == MeasureSpec.AT_MOST) {// wrap_content
                    sizeWidth = Math.min(contentWidth, sizeWidth);
                } else {
                    sizeWidth = contentWidth;
                }
            }
        }
        return sizeWidth;
    }

    /**
     * Follows the same rules as width, using the bar height as the content. The height is
     * truncated to int, so a 3.9px bar asks for 3px.
     */
    private final int measureHeight(int measureSpec) {
        int modeHeight = MeasureSpec.getMode(measureSpec);
        int sizeHeight = MeasureSpec.getSize(measureSpec);
        if (modeHeight != MeasureSpec.EXACTLY) {
            int contentHeight = (int) this.lineHeight;
            if (modeHeight == MeasureSpec.AT_MOST) {
                sizeHeight = Math.min(contentHeight, sizeHeight);
            } else {
                sizeHeight = contentHeight;
            }
        }

        return sizeHeight;
    }

    @Override
    public void setViewPager(@NotNull ViewPager viewPager) {
        if (this.mViewPager != viewPager) {
            if (this.mViewPager != null) {
                // This removes only this indicator from the old pager's listeners.
                this.mViewPager.removeOnPageChangeListener(this);
            }

            // The adapter check comes after this indicator left the old pager. On this
            // exception, mViewPager still refers to the old pager.
            if (viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            mViewPager = viewPager;
            if (this.mViewPager != null) {
                this.mViewPager.addOnPageChangeListener(this);
            }

        }
    }

    @Override
    public void setViewPager(@NotNull ViewPager view, int initialPosition) {
        this.setViewPager(view);
        this.setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        mViewPager.setCurrentItem(item);
        this.mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(@NotNull ViewPager.OnPageChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a bound pager, a non-null adapter and at least one page.
        if (mViewPager == null) {
            return;
        }

        PagerAdapter adapter = this.mViewPager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        if (count != 0) {
            // An index past the end is moved to count-1 through setCurrentItem, which invalidates.
            // The bars then appear on the following draw rather than this one.
            if (this.mCurrentPage >= count) {
                this.setCurrentItem(count - 1);
            } else {
                float lineWidth = this.lineWidth;
                float gapWidth = this.gapWidth;
                float oneLen = lineWidth + gapWidth;
                float startX;
                if (this.isCentered) {
                    // Centring offsets the row by half the free width. At width 200, 3 pages, 30px
                    // bars and 8px gaps, the row is 3*38-8 = 106px, so startX = (200-106)/2 = 47
                    // and bar 1 spans 85 to 115.
                    startX = 0.0F + (this.getWidth() - ((float) count * oneLen - gapWidth)) / 2.0F;
                } else {
                    startX = 0.0F;
                }

                for (int i = 0; i < count; ++i) {
                    float left = startX + oneLen * (float) i;
                    float endX = left + this.lineWidth;
                    // The float-coordinate drawRoundRect exists only from Lollipop, so older
                    // platforms get square-cornered bars of the same size.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        float startY = 0.0F;
                        float endY = 0.0F + this.lineHeight;
                        canvas.drawRoundRect(left, startY, endX, endY, this.lineRoundRadius, this.lineRoundRadius, this.mCurrentPage == i ? this.mPaintSelected : this.mPaintUnselected);
                    } else {
                        canvas.drawRect(left, 0.0F, endX, 0.0F + this.lineHeight, this.mCurrentPage == i ? this.mPaintSelected : this.mPaintUnselected);
                    }
                }

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int index) {
        // Stores the selected index before forwarding, then redraws to move the highlight.
        this.mCurrentPage = index;
        if (mListener != null) {
            mListener.onPageSelected(index);
        }

        invalidate();
    }


    /**
     * Reads each attribute and applies it through its setter. Missing values default to 15dp
     * width, 3dp height, 7dp corner radius, 4dp gap, blue for selected and grey for unselected.
     * The TypedArray is recycled after all values are read.
     */
    public RoundRectPageIndicator(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundRectPageIndicator, defStyleAttr, 0);
        this.setCentered(typedArray.getBoolean(R.styleable.RoundRectPageIndicator_rrpi_centered, true));

        this.setLineWidth(typedArray.getDimension(R.styleable.RoundRectPageIndicator_rrpi_rect_width, DimensionsKt.dip(context, 15)));
        this.setLineHeight(typedArray.getDimension(R.styleable.RoundRectPageIndicator_rrpi_rect_height, DimensionsKt.dip(context, 3)));
        this.setLineRoundRadius(typedArray.getDimension(R.styleable.RoundRectPageIndicator_rrpi_rect_radius, DimensionsKt.dip(context, 7)));
        this.setGapWidth(typedArray.getDimension(R.styleable.RoundRectPageIndicator_rrpi_gap_width, DimensionsKt.dip(context, 4)));

        setSelectedColor(typedArray.getColor(R.styleable.RoundRectPageIndicator_rrpi_selected_color, Color.BLUE));
        setUnSelectedColor(typedArray.getColor(R.styleable.RoundRectPageIndicator_rrpi_unSelected_color, Color.GRAY));
        typedArray.recycle();
    }

    // Applies the default values for the arguments flagged in defaultsMask
    public RoundRectPageIndicator(Context context, AttributeSet attributeSet, int style, int defaultsMask, DefaultConstructorMarker marker) {
        // With mask 6 (bits 2 and 4 set), the attribute set becomes null and the style 0, which is
        // what the single-argument constructor relies on.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet, (defaultsMask & 4) != 0 ? 0 : style);
    }

    public RoundRectPageIndicator(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectPageIndicator(@NotNull Context context) {
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

}
