/*
 * Draws a grey pull indicator: one dot grows to half the view's height as the percent rises from 0
 * to 0.5, then shrinks to half size while two half-size dots slide out left and right by up to
 * maxDist. Callers drive it through setPercent, which redraws only when the value actually
 * changes.
 */
package com.syvonix.finochat.conversation.widget.pullextend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ExpendPoint extends View {

    float radius = 15;
    float maxDist = 60;
    float percent;
    Paint paint;

    public ExpendPoint(Context context) {
        this(context, null);
    }

    public ExpendPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpendPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#9b9b9b"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius follows the current height and is recomputed on every draw; a 40 px tall view
        // gives radius 20.
        radius = getHeight() / 2f;

        float centX = getWidth() / 2f;
        float centY = getHeight() / 2f;

        if (percent <= 0.5f) {
            float dt = percent * 2f;

            paint.setAlpha(255);
            float rx = dt * radius;
            canvas.drawCircle(centX, centY, rx, paint);
        } else {
            // Maps 0.5..1 onto 0..1. At percent 0.75, dt is 0.5, so the center dot has radius 0.75
            // r and the side dots sit 30 px out when maxDist is 60.
            float dt = (percent - 0.5f) / 0.5f;
            canvas.drawCircle(centX, centY, radius - radius / 2f * dt, paint);
            canvas.drawCircle(centX - maxDist * dt, centY, radius / 2f, paint);
            canvas.drawCircle(centX + maxDist * dt, centY, radius / 2f, paint);
        }
    }

    public void setMaxDist(float maxDist) {
        this.maxDist = maxDist;
    }

    public void setMaxRadius(int r) {
        this.radius = r;
    }

    public void setPercent(float percent) {

        if (percent != this.percent) {
            this.percent = percent;
            invalidate();
        }
    }
}
