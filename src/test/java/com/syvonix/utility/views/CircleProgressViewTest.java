package com.syvonix.utility.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressViewTest {

    /** Records what the view draws. */
    static class RecordingCanvas extends Canvas {
        final List<Float> sweeps = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            sweeps.add(sweepAngle);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    @Test
    public void circleProgressIsSquareAndDrawsItsShareOfTheSweepWithATruncatedPercentage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleProgressView view = new CircleProgressView(activity, Robolectric.buildAttributeSet().build());

        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
        int defaultSize = (int) (45 * activity.getResources().getDisplayMetrics().density);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(defaultSize, view.getMeasuredWidth());

        view.setMax(120f);
        view.setProgress(30f);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals(360f, canvas.sweeps.get(0), 0.01f);
        assertEquals(90f, canvas.sweeps.get(1), 0.01f);
        assertEquals("25%", canvas.texts.get(0));

        view.setPercentage(0.456f);
        canvas = new RecordingCanvas();
        view.draw(canvas);
        assertEquals("45%", canvas.texts.get(0));
    }
}
