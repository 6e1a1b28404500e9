package com.syvonix.utility.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeViewTest {

    private BadgeView badgeIn(Activity activity) {
        FrameLayout parent = new FrameLayout(activity);
        BadgeView badge = new BadgeView(activity);
        parent.addView(badge, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(parent);
        return badge;
    }

    @Test
    public void countsShowAsDigitsOrCappedAndNothingHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeView badge = badgeIn(activity);
        float density = activity.getResources().getDisplayMetrics().density;

        badge.setNumber(7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        assertEquals((int) (18 * density), badge.getLayoutParams().width);

        badge.setNumber(150);
        assertEquals("99+", badge.getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, badge.getLayoutParams().width);

        badge.setNumber(0);
        assertEquals(View.GONE, badge.getVisibility());
        badge.setNumber(12);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("12", badge.getText().toString());
    }
}
