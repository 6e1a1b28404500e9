package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's toast (showToast/showLoading): the title in a dark rounded box in the middle of the
 * page. A loading toast stays until hidden; another goes after its duration (1500 ms unless the
 * params say otherwise).
 */
public class ToastView extends TextView {

    private final Runnable hide = this::hide;

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(200, 0, 0, 0));
        background.setCornerRadius(16);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(32, 24, 32, 24);
        setVisibility(GONE);
    }

    /** params: the call's JSON (title, duration); loading toasts stay until hide(). */
    public void show(boolean loading, String params) {
        JSONObject param;
        try {
            param = new JSONObject(params == null ? "{}" : params);
        } catch (JSONException e) {
            param = new JSONObject();
        }
        removeCallbacks(hide);
        setText(param.optString("title"));
        setVisibility(VISIBLE);
        if (!loading) {
            postDelayed(hide, param.optLong("duration", 1500));
        }
    }

    public void hide() {
        removeCallbacks(hide);
        setVisibility(GONE);
    }

    public void release() {
        removeCallbacks(hide);
    }
}
