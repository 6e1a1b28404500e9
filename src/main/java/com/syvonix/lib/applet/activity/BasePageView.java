package com.syvonix.lib.applet.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of an applet page: a frame holding the page's content view, with the listener that its back
 * gesture goes to. A page can be left by going back unless a subclass says otherwise.
 */
public class BasePageView extends FrameLayout {

    private View contentView;
    private BackGestureHelper.Listener backPressListener;

    public BasePageView(Context context) {
        super(context);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setBackPressListener(BackGestureHelper.Listener listener) {
        this.backPressListener = listener;
    }

    public BackGestureHelper.Listener getBackPressListener() {
        return backPressListener;
    }

    public boolean isHomePage() {
        return false;
    }

    public boolean canNavigateBack() {
        return true;
    }
}
