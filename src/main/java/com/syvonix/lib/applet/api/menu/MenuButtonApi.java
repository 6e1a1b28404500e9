/*
 * Answers the single applet call getMenuButtonBoundingClientRect. It finds the host activity's
 * menu button container and passes it to a lazily built MenuButtonRect, whose JSON result goes to
 * the caller's callback. The helper is created from the constructor's activity on the first
 * request and reused for every later call.
 */
package com.syvonix.lib.applet.api.menu;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

public final class MenuButtonApi extends BaseApi {
    static final KProperty[] $$delegatedProperties;
    /**
     * Holds the MenuButtonRect helper; the function set in the constructor computes it once, on
     * first access through getMenuHandler.
     */
    private final Lazy menuHandler$delegate;

    private final MenuButtonRect getMenuHandler() {
        Lazy lazy = this.menuHandler$delegate;
        int i = 0;
        KProperty kproperty = $$delegatedProperties[i];
        MenuButtonRect menuButtonRect = (MenuButtonRect)lazy.getValue();
        return menuButtonRect;
    }

    /**
     * Succeeds only when the context is a FinAppHomeActivity with a non-null button container; any
     * other context, or a missing container, ends in onFail, so each call reaches exactly one
     * callback method.
     */
    private final void fetchMenuButtonRect(ICallback callback) {
        Context context = this.getContext();
        FinAppHomeActivity activity = null;
        if (context instanceof FinAppHomeActivity) {
            activity = (FinAppHomeActivity)context;
        }

        if (activity != null) {
            RelativeLayout buttonContainer = activity.getButtonContainer();
            if (buttonContainer != null) {
                JSONObject rect = this.getMenuHandler().getMenuButtonRect(buttonContainer);
                callback.onSuccess(rect);
                return;
            }
        }

        callback.onFail();
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"getMenuButtonBoundingClientRect"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The hash code picks the case and equals guards against a collision; any other event
        // returns without touching the callback, so the caller gets no reply for it.
        switch(event.hashCode()) {
            case 1495070426:
                if (!event.equals("getMenuButtonBoundingClientRect")) {
                    return;
                }

                this.fetchMenuButtonRect(callback);
                break;
            default:
        }

    }

    public MenuButtonApi(@NotNull Activity mActivity) {
        super((Context)mActivity);
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
        // Creation is deferred, so an instance that never receives a request builds no helper.
        this.menuHandler$delegate = LazyKt.lazy((Function0)(new CreateMenuButtonRect(mActivity)));
    }

    static {
        // Builds the property metadata array that the lazy getter indexes, with one entry for the
        // delegated handler property.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MenuButtonApi.class), "menuHandler", "getMenuHandler()Lcom/syvonix/lib/applet/api/menu/MenuHandler;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
