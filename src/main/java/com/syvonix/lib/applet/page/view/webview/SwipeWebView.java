/*
 * Web view that takes over touch sequences starting at the screen's left edge and reports the
 * release position to a SwipeListener. All other touches get normal web view handling.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeWebView extends FinWebView {

    private SwipeListener swipeListener;
    /**
     * True while the current touch sequence is consumed as an edge swipe; reset on every
     * ACTION_DOWN.
     */
    private boolean swiping = false;

    public SwipeWebView(Context context) {
        super(context);
    }

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A gesture that starts within 50px of the left edge is consumed and reported to the listener on release.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                // getRawX is measured from the screen's left edge, not the view's. When not
                // swiping, this case falls through to the up/cancel case, where swiping is false,
                // so the event reaches super.
                if (event.getRawX() > 50.0F || swipeListener == null) {
                    swiping = false;
                } else {
                    swiping = true;
                    event.getRawX();
                    return true;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    // A cancelled sequence is reported like a release, using the x of the final
                    // event.
                    swipeListener.onSwipe(event.getRawX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    event.getRawX();
                    return true;
                }
                break;

        }
        return super.dispatchTouchEvent(event);
    }

    public int getViewId() {
        return hashCode();
    }

    @Override
    public String getPageName() {
        return "PageWebView";
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface SwipeListener {
        void onSwipe(float x);
    }
}
