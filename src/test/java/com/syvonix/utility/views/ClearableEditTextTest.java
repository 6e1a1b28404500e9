package com.syvonix.utility.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    private static void tapAt(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5f, 0));
    }

    @Test
    public void clearIconFollowsTextAndFocusAndATapOnItClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearableEditText edit = new ClearableEditText(activity);
        activity.setContentView(edit);
        edit.layout(0, 0, 400, 60);
        assertNull("hidden without text", edit.getCompoundDrawables()[2]);

        edit.setText("hello");
        assertNotNull(edit.getCompoundDrawables()[2]);

        tapAt(edit, 10f);
        assertEquals("a tap away from the icon keeps the text", "hello", edit.getText().toString());
        tapAt(edit, 400 - edit.getPaddingRight() - 1);
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);

        edit.setText("again");
        edit.onFocusChange(edit, false);
        assertNull("hidden when focus leaves", edit.getCompoundDrawables()[2]);

        edit.setClearIconEnable(false);
        edit.setText("more");
        assertNull("stays hidden while disabled", edit.getCompoundDrawables()[2]);
    }
}
