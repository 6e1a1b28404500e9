/*
 * Forwards back-gesture callbacks to the Activity that hosts a PageView, holding the page only
 * weakly; progress and reset callbacks do nothing, and goBack and closeApplet do nothing once the
 * page has been collected.
 */
package com.syvonix.lib.applet.activity;

import android.app.Activity;

import com.syvonix.lib.applet.page.PageView;

import java.lang.ref.WeakReference;

public class BackPressListener implements BackGestureHelper.Listener {

    private WeakReference<PageView> host;

    public BackPressListener(PageView host) {
        this.host = new WeakReference<>(host);
    }

    @Override
    public void onProgress(int progress, float percent) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void goBack() {
        PageView page = host.get();
        // Requires the page's context to be an Activity itself; any other context makes this cast
        // throw ClassCastException.
        Activity activity = page == null ? null : (Activity) page.getContext();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void closeApplet(int maxDuration) {
        PageView page = host.get();
        Activity activity = page == null ? null : (Activity) page.getContext();
        if (activity != null) {
            ActivityHelper.finish(activity);
        }
    }

}
