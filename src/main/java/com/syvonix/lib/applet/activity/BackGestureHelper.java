package com.syvonix.lib.applet.activity;

/**
 * The page's back gesture: what a page does as the user drags back, lets go, or flings the applet
 * closed.
 */
public final class BackGestureHelper {

    public interface Listener {
        void onProgress(int progress, float percent);

        void onReset();

        void goBack();

        void closeApplet(int maxDuration);
    }

    private BackGestureHelper() {
    }
}
