/*
 * Handles the "pageScrollTo" bridge event, scrolling the current page of the host
 * FinAppHomeActivity to a vertical offset with an animation. The offset arrives in dip and is
 * converted to pixels for the activity's display before PageView.animateScrollY receives it,
 * together with the requested duration.
 */
package com.syvonix.lib.applet.api.ui;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.PageView;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 页面滚动接口提供
 */
public final class PageScrollApi extends BaseApi {
    private final FinAppHomeActivity activity;

    static {
        new Companion(null);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"pageScrollTo"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        if (event.equals("pageScrollTo"))
            pageScrollTo(param, callback);
    }

    private final void pageScrollTo(JSONObject jsonObject, ICallback callback) {
        // An empty parameter object fails at once; any non-empty object passes, even one without
        // scrollTop.
        if (jsonObject.length() < 1) {
            callback.onFail();
            return;
        }
        // optInt yields 0 for a missing or non-numeric scrollTop, so the page scrolls to the top;
        // at density 2.0, scrollTop 150 becomes 300 px.
        int dip = DimensionsKt.dip(this.activity, jsonObject.optInt("scrollTop"));
        int duration = jsonObject.optInt("duration");
        PageView pageView = this.activity.getCurrentPageView();
        // With no current page the call still reports success without scrolling.
        if (pageView != null) {
            pageView.animateScrollY(dip, duration);
        }
        callback.onSuccess((JSONObject) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public PageScrollApi(@NotNull FinAppHomeActivity activity) {
        super(activity);
        this.activity = activity;
    }
}
