package com.syvonix.finochat.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.sdkcommon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoundRectPageIndicatorTest {

    /** One bar a page, wrapped to the bars and gaps; the bar of the page swiped to takes the selected colour. */
    @Test
    public void barsFollowThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rrpi_centered, "false")
                .addAttribute(R.attr.rrpi_selected_color, "#ffff0000")
                .addAttribute(R.attr.rrpi_unSelected_color, "#ff888888")
                .build();
        RoundRectPageIndicator indicator = new RoundRectPageIndicator(activity, attrs, 0);
        indicator.setViewPager(pager);

        // 3 bars of 15px and 2 gaps of 4px, one bar tall (mdpi).
        indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(53, indicator.getMeasuredWidth());
        assertEquals(3, indicator.getMeasuredHeight());
        indicator.layout(0, 0, 53, 3);

        pager.setCurrentItem(2);
        List<String> bars = new ArrayList<>();
        indicator.draw(new Canvas() {
            @Override
            public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, @NonNull Paint paint) {
                bars.add((int) left + "-" + (int) right + (paint.getColor() == Color.RED ? " selected" : ""));
            }
        });
        assertEquals(Arrays.asList("0-15", "19-34", "38-53 selected"), bars);
    }
}
