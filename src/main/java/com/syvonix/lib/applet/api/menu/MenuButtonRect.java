/*
 * Converts the on-screen position and size of a menu button container from pixels into
 * density-independent units. It reports them twice in one JSON object, as a "horizontal" rect and
 * a "vertical" rect. getMenuButtonRect reads the orientation and display metrics once and hands
 * the same inputs to both compute methods; each returns width, height, left, top, right and
 * bottom. Display resources are fetched lazily from the stored context and then reused.
 */
package com.syvonix.lib.applet.api.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.ContextUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KProperty;

public final class MenuButtonRect {
    static final KProperty[] $$delegatedProperties;
    private final Lazy resources$delegate;
    private final Context context;

    private final Resources getResources() {
        Lazy lazy = this.resources$delegate;
        int i = 0;
        KProperty kproperty = $$delegatedProperties[i];
        Resources resources = (Resources) lazy.getValue();
        return resources;
    }

    /**
     * Builds the "horizontal" rect. Pixel sizes are divided by density and truncated, so a
     * container 264 px wide at density 3.0 gives width 88; rl_height holds the view's width and
     * rl_width its height.
     */
    private final JSONObject computeHorizontalRect(RelativeLayout viewGroup, int appOrientation, DisplayMetrics displayMetrics) {
        float density = displayMetrics.density;
        int rl_height = viewGroup.getWidth();
        int rl_width = viewGroup.getHeight();
        int width = (int)((float)rl_height / density);
        int height = (int)((float)rl_width / density);
        int[] outLocation = new int[2];
        viewGroup.getLocationOnScreen(outLocation);
        int x = outLocation[0];
        int y = outLocation[1];
        JSONObject rect = new JSONObject();
        int left;
        if (appOrientation == 2) {
            left = (int)((float)x / density);
        } else {
            int statusBarHeight = ContextUtils.getStatusBarHeightInPixel(this.context);
            // Gap in pixels between the container's right edge and the screen's right edge; with
            // widthPixels 1080, x 800 and width 264 it is 1080 - 1064 = 16.
            int rightLeftMargin = displayMetrics.widthPixels - (x + rl_height);
            // Measures left along the other screen axis and adds the status bar: with heightPixels
            // 2160, a 72 px status bar and the gap above, (72 + 2160 - 16 - 264) / 3 gives 650
            // after truncation.
            left = (int)((float)(statusBarHeight + displayMetrics.heightPixels - rightLeftMargin - rl_height) / density);
            // In this branch top is measured from below the status bar.
            y -= statusBarHeight;
        }

        // right and bottom add the already truncated dp sizes, so they can differ by one from
        // converting the pixel edges directly.
        int top = (int)((float)y / density);
        int right = left + width;
        int bottom = top + height;

        // JSON errors are caught and only printed, so the object can come back partly filled; the
        // vertical method below does the same.
        try {
            rect.put("width", width).put("height", height).put("left", left).put("top", top).put("right", right).put("bottom", bottom);
            FinAppTrace.d("MenuHandler", "getMenuButtonBoundingClientRect : " + rect);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rect;
    }

    /**
     * Builds the "vertical" rect with the same unit conversion, but here orientation value 2
     * mirrors the left edge and every other value uses x directly.
     */
    private final JSONObject computeVerticalRect(RelativeLayout viewGroup, int appOrientation, DisplayMetrics displayMetrics) {
        float density = displayMetrics.density;
        int rl_height = viewGroup.getWidth();
        int rl_width = viewGroup.getHeight();
        int width = (int)((float)rl_height / density);
        int height = (int)((float)rl_width / density);
        int[] outLocation = new int[2];
        viewGroup.getLocationOnScreen(outLocation);
        int x = outLocation[0];
        int y = outLocation[1];
        JSONObject rect = new JSONObject();
        int left;
        if (appOrientation == 2) {
            int statusBarHeight = ContextUtils.getStatusBarHeightInPixel(this.context);
            // The status bar height is added to the screen width before the container's right edge
            // is subtracted, e.g. 1080 + 72 - (800 + 264) = 88; left then becomes (2160 - 88 -
            // 264) / 3 = 602.
            int rightLeftMargin = displayMetrics.widthPixels + statusBarHeight - (x + rl_height);
            left = (int)((float)(displayMetrics.heightPixels - rightLeftMargin - rl_height) / density);
            // Top is shifted down by the status bar height, the reverse of the horizontal branch.
            y += statusBarHeight;
        } else {
            left = (int)((float)x / density);
        }

        int top = (int)((float)y / density);
        int right = left + width;
        int bottom = top + height;

        try {
            rect.put("width", width).put("height", height).put("left", left).put("top", top).put("right", right).put("bottom", bottom);
            FinAppTrace.d("MenuHandler", "getMenuButtonBoundingClientRect : " + rect);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rect;
    }

    /**
     * Both rects come from the same orientation and metrics, read once here. If putting either
     * fails, the exception is printed and the object is returned with whatever keys were already
     * set.
     */
    @NotNull
    public final JSONObject getMenuButtonRect(@NotNull RelativeLayout buttonContainer) {
        Intrinsics.checkParameterIsNotNull(buttonContainer, "buttonContainer");
        int appOrientation = ContextUtils.getScreenOrientation(this.context);
        Resources resources = this.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        JSONObject rect = new JSONObject();

        try {
            Intrinsics.checkExpressionValueIsNotNull(displayMetrics, "displayMetrics");
            rect.put("horizontal", this.computeHorizontalRect(buttonContainer, appOrientation, displayMetrics))
                    .put("vertical", this.computeVerticalRect(buttonContainer, appOrientation, displayMetrics));
            FinAppTrace.d("MenuHandler", "getMenuButtonBoundingClientRect : " + rect);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rect;
    }

    public MenuButtonRect(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        final class MenuButtonRect$resources$2 extends Lambda<Resources> implements Function0<Resources> {
            MenuButtonRect$resources$2() {
                super(0);
            }

            @Override
            public final Resources invoke() {
                return MenuButtonRect.this.context.getResources();
            }
        }
        // Resources are looked up from the context on first use and cached by the lazy delegate.
        this.resources$delegate = LazyKt.lazy((Function0)(new MenuButtonRect$resources$2()));
    }

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MenuButtonRect.class), "resources", "getResources()Landroid/content/res/Resources;");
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
