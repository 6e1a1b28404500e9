/*
 * Handles the "setTabBarBadge" and "removeTabBarBadge" bridge events for the host
 * FinAppHomeActivity. Both read a tab index from the parameters and call updateTabItem on the
 * current page. Setting passes the badge text and removing passes null. Either call fails when the
 * parameters are empty or no page is current.
 */
package com.syvonix.lib.applet.api.ui;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * tabbar红点接口提供
 */
public final class TabBarBadgeApi extends BaseApi {

    private final FinAppHomeActivity activity;

    static {
        new Companion(null);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"setTabBarBadge", "removeTabBarBadge"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        int hashCode = event.hashCode();
        // The hash comparison only narrows the choice; each branch still checks equals, so only
        // the exact event names dispatch and other names get no reply.
        if (hashCode != -746243005) {
            if (hashCode == -604604703 && event.equals("removeTabBarBadge")) {
                removeTabBarBadge(param, callback);
            }
        } else if (event.equals("setTabBarBadge")) {
            setTabBarBadge(param, callback);
        }
    }

    private final void removeTabBarBadge(JSONObject jsonObject, ICallback callback) {
        if (jsonObject.length() < 1) {
            callback.onFail();
            return;
        }
        // optInt gives 0 when index is missing, so {"foo":1} targets the first tab.
        int index = jsonObject.optInt("index");
        if (this.activity.getCurrentPageView() == null) {
            callback.onFail();
            return;
        }
        // The null text is all that distinguishes removal from setting here.
        this.activity.getCurrentPageView().updateTabItem(index, (String) null);
        callback.onSuccess((JSONObject) null);
    }

    private final void setTabBarBadge(JSONObject jsonObject, ICallback callback) {
        if (jsonObject.length() < 1) {
            callback.onFail();
            return;
        }
        int index = jsonObject.optInt("index");
        // optString returns an empty string when text is absent, so {"index":1} sets an empty text
        // on tab 1 instead of failing.
        String text = jsonObject.optString("text");
        if (this.activity.getCurrentPageView() == null) {
            callback.onFail();
            return;
        }
        this.activity.getCurrentPageView().updateTabItem(index, text);
        callback.onSuccess((JSONObject) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public TabBarBadgeApi(@NotNull FinAppHomeActivity activity) {
        super(activity);
        this.activity = activity;
    }
}
