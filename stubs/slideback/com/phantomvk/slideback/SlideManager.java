// Stand-in for phantomvk's SlideBack (com.phantomvk.slideback), which no registry serves: a drag
// from the left edge moves the activity's content with the finger and, past a third of the width
// or on a fast fling, finishes the activity. The Conductor can turn it off.
package com.phantomvk.slideback;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideManager {

    public interface Conductor {
        boolean slideBackDisable();
    }

    private final Activity activity;
    private final Conductor conductor;
    private SlideLayout layout;

    public SlideManager(Activity activity) {
        this.activity = activity;
        this.conductor = activity instanceof Conductor ? (Conductor) activity : null;
    }

    /** Puts the window's content under the sliding layout, once it is there. */
    public void onContentChanged() {
        if (layout != null || (conductor != null && conductor.slideBackDisable())) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) return;
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout = new SlideLayout(activity);
        layout.addView(content);
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onEnterAnimationComplete() {
    }

    public void onPause() {
        if (layout != null) layout.settle(false);
    }

    public void onResume() {
    }

    private final class SlideLayout extends FrameLayout {
        private final float edge;
        private final float flingSpeed;
        private VelocityTracker velocity;
        private float downX;
        private boolean dragging;

        SlideLayout(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            edge = 24 * density;
            flingSpeed = 1000 * density;
        }

        private boolean enabled() {
            return conductor == null || !conductor.slideBackDisable();
        }

        /** Starts a drag once a touch that began at the left edge has moved right far enough. */
        private boolean startsDrag(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                dragging = false;
            } else if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX <= edge
                    && ev.getX() - downX > edge / 3) {
                dragging = true;
                velocity = VelocityTracker.obtain();
            }
            return dragging;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return enabled() && startsDrag(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enabled()) return false;
            if (!startsDrag(ev)) return downX <= edge;
            View content = getChildAt(0);
            velocity.addMovement(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(Math.max(0, ev.getX() - downX));
                    break;
                case MotionEvent.ACTION_UP:
                    velocity.computeCurrentVelocity(1000);
                    settle(content.getTranslationX() > getWidth() / 3f || velocity.getXVelocity() > flingSpeed);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    settle(false);
                    break;
            }
            return true;
        }

        void settle(boolean finish) {
            dragging = false;
            if (velocity != null) {
                velocity.recycle();
                velocity = null;
            }
            View content = getChildAt(0);
            if (content == null) return;
            if (finish) {
                content.animate().translationX(getWidth()).setDuration(200).withEndAction(activity::finish).start();
            } else {
                content.animate().translationX(0).setDuration(200).start();
            }
        }
    }
}
