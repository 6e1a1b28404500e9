/*
 * Builds a hidden vertical layout holding a navigation bar and three sample tab bars (one top bar,
 * a bottom bar with icons and a bottom bar without), so that their laid-out heights can be read.
 * Pixel heights are turned into dp by dividing by the screen density. The dp values are then
 * pushed into the JavaScript context as global strings, together with layout info and the menu
 * button rectangle. notifyResize separately sends an onResize event carrying the orientation and
 * the screen size. Heights read as 0 until the container has gone through a layout pass, so
 * syncAll gives real numbers only after that.
 */
package com.syvonix.lib.applet.main;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.api.device.SystemInfo;
import com.syvonix.lib.applet.api.menu.MenuButtonRect;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.page.view.TabBarView;
import com.syvonix.lib.applet.service.AppService;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class MeasureManager {
    private static final String TAG = "MeasureManager";

    /**
     * Helpers are created on first access through the private accessors below, so building this
     * object does not build a SystemInfo, a MenuButtonRect or display metrics.
     */
    private final Lazy systemInfoHandler;
    private final Lazy menuHandler;
    private final Lazy displayMetrics;
    /**
     * Density is derived from displayMetrics, so the first density read also resolves the display
     * metrics.
     */
    private final Lazy density;

    private final FinAppHomeActivity activity;
    @NotNull
    private final LinearLayout container;

    private final NavigationBar navigationBar;
    private final TabBarView topTabBar;
    private final TabBarView bottomIconTabBar;
    private final TabBarView bottomTabBar;

    public MeasureManager(@NotNull FinAppHomeActivity activity,
                          @NotNull AppConfig appConfig) {
        this.activity = activity;

        this.systemInfoHandler = LazyKt.lazy(new Function0 < SystemInfo > () {
            public final SystemInfo invoke() {
                return new SystemInfo(activity);
            }
        });
        this.menuHandler = LazyKt.lazy(new Function0 < MenuButtonRect > () {
            public final MenuButtonRect invoke() {
                return new MenuButtonRect(activity);
            }
        });
        this.displayMetrics = LazyKt.lazy(new Function0 < DisplayMetrics > () {
            public final DisplayMetrics invoke() {
                Resources resources = activity.getResources();
                return resources.getDisplayMetrics();
            }
        });
        this.density = LazyKt.lazy(new Function0 < Float > () {
            public final Float invoke() {
                return getDisplayMetrics().density;
            }
        });

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // INVISIBLE rather than GONE keeps the children in layout passes, so they get real
        // measured heights while staying unseen.
        container.setVisibility(View.INVISIBLE);
        this.container = container;

        navigationBar = new NavigationBar(activity);

        // A single placeholder item whose pagePath matches the path passed to selectTab in
        // setupTabBars, so the bar is measured with that item selected.
        TabItemInfo topTab = new TabItemInfo();
        topTab.color = "#030d1e";
        topTab.selectedColor = "#000000";
        topTab.text = "item";
        topTab.pagePath = "fin_applet_default_page_path";

        // Of the three bars, only the top one is built with true as the second argument.
        topTabBar = new TabBarView(activity, true,
                "#ffffff", "#ffffff",
                CollectionsKt.listOf(topTab), appConfig.getAppPath(activity)
        );

        // Differs from bottomTabWithoutIcon only in its icon paths, so the two bottom bars give
        // the heights later reported under hasIcon and noIcon.
        TabItemInfo bottomTabWithIcon = new TabItemInfo();
        bottomTabWithIcon.color = "#030d1e";
        bottomTabWithIcon.selectedColor = "#000000";
        bottomTabWithIcon.iconPath = "fin_applet_default_icon_path";
        bottomTabWithIcon.selectedIconPath = "fin_applet_default_icon_path";
        bottomTabWithIcon.text = "item";
        bottomTabWithIcon.pagePath = "fin_applet_default_page_path";

        bottomIconTabBar = new TabBarView(activity, false,
                "#ffffff", "#ffffff",
                CollectionsKt.listOf(bottomTabWithIcon),
                appConfig.getAppPath(activity)
        );


        TabItemInfo bottomTabWithoutIcon = new TabItemInfo();
        bottomTabWithoutIcon.color = "#030d1e";
        bottomTabWithoutIcon.selectedColor = "#000000";
        bottomTabWithoutIcon.text = "item";
        bottomTabWithoutIcon.pagePath = "fin_applet_default_page_path";

        bottomTabBar = new TabBarView(activity, false,
                "#ffffff", "#ffffff",
                CollectionsKt.listOf(bottomTabWithoutIcon),
                appConfig.getAppPath(activity)
        );

        // Must run after every view field is assigned, because setupTabBars reads all four.
        setupTabBars();
    }

    private void setupTabBars() {

        // Adding the navigation bar first fixes the vertical order: navigation bar, top bar,
        // bottom bar with icons, bottom bar without icons.
        container.addView(navigationBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // The three tab bars share one LayoutParams instance
        LinearLayout.LayoutParams tabBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        container.addView(topTabBar, tabBarParams);
        topTabBar.selectTab("fin_applet_default_page_path");

        container.addView(bottomIconTabBar, tabBarParams);
        bottomIconTabBar.selectTab("fin_applet_default_page_path");

        container.addView(bottomTabBar, tabBarParams);
        bottomTabBar.selectTab("fin_applet_default_page_path");

    }

    /**
     * The first call runs the lazy initializer; later calls return the cached DisplayMetrics.
     */
    final private DisplayMetrics getDisplayMetrics() {
        Lazy lazy = this.displayMetrics;
        return (DisplayMetrics) lazy.getValue();
    }

    final private float density() {
        Lazy lazy = this.density;
        return ((Number) lazy.getValue()).floatValue();
    }

    final private MenuButtonRect menuHandler() {
        Lazy lazy = this.menuHandler;
        return (MenuButtonRect) lazy.getValue();
    }

    final private SystemInfo systemInfoHandler() {
        Lazy lazy = this.systemInfoHandler;
        return (SystemInfo) lazy.getValue();
    }

    @NotNull
    final public LinearLayout getContainer() {
        return container;
    }

    /**
     * System info is pushed before the menu rect; each push is its own evaluateJavascript call
     * with its own logging callback.
     */
    final public void syncAll(@NotNull AppService service) {
        syncSystemInfo(service);
        syncMenuButtonRect(service);
    }

    /**
     * Any orientation other than ORIENTATION_LANDSCAPE, including undefined, is reported as
     * "portrait".
     */
    final public void notifyResize(@NotNull AppService service, int orientation) {
        try {
            final JSONObject put = new JSONObject().put(
                    "deviceOrientation", orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    "landscape" : "portrait"
            ).put("size", systemInfoHandler().getScreenInfo(orientation)
            );

            FinAppTrace.d(TAG, "onResize : " + put);
            service.dispatchEvent("onResize", put.toString(), Integer.valueOf(0));
        } catch (JSONException e) {
            // The checked JSONException escapes without being declared; `throw` only satisfies the
            // compiler, since sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    final private void syncMenuButtonRect(AppService service) {
        RelativeLayout buttonContainer = navigationBar.getButtonContainer();
        // With no button container, nothing is sent and the JavaScript global is left as it was.
        if (buttonContainer != null) {
            // The rect is placed inside a single-quoted JavaScript literal, so the global receives
            // a string rather than an object.
            service.evaluateJavascript("javascript:window.__fcjs_menuButtonBoundingClientRect='" +
                    menuHandler().getMenuButtonRect(buttonContainer) + "'", MenuButtonRectCallback.INSTANCE
            );
        }
    }

    final private void syncSystemInfo(AppService service) {
        try {
            JSONObject systemInfo = systemInfoHandler().getLayoutInfo();
            // Logged before the null check, so a missing layout info still shows up as "null" in
            // the trace.
            FinAppTrace.d(TAG, "syncSystemInfo systemInfo : " + systemInfo);
            if (systemInfo == null) return;
            // Both added values are in dp, not pixels.
            systemInfo.put("navBarHeight", getNavigationBarHeight());
            systemInfo.put("tabBarHeight", getTabBarHeights());
            // JSONObject.toString() supplies the JSON text, which is wrapped in quotes so the
            // window global holds it as a string.
            final String jsFun = "javascript:window.__fcjs_systemInfo='" + systemInfo + "'";
            FinAppTrace.d(TAG, "syncSystemInfo jsFun : " + jsFun);
            service.evaluateJavascript(jsFun, SystemInfoCallback.INSTANCE);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    final private int getTopTabBarHeight() {
        final TabBarView view = topTabBar;
        final float density = density();
        // The cast truncates rather than rounds: at density 2.625 a 100 px bar gives 38.09, which
        // becomes 38; at density 3.0 a 168 px bar gives 56.
        final int height = (int) (view.getHeight() / density);
        FinAppTrace.d(TAG, "getTopTabBarHeight : " + height);
        return height;
    }

    final public int getNavigationBarHeight() {
        // Same px-to-dp conversion as the tab bars: a 147 px bar at density 2.625 gives 56.
        final float height = navigationBar.getHeight();
        final float density = density();
        final int heightDp = (int) (height / density);
        FinAppTrace.d(TAG, "getNavigationBarHeight : " + heightDp);
        return heightDp;
    }

    @NotNull
    final public JSONObject getTabBarHeights() {
        try {
            // hasIcon maps to bottomIconTabBar, noIcon to bottomTabBar, and top to topTabBar, all
            // in dp.
            final JSONObject put = new JSONObject()
                    .put("hasIcon", getBottomTabBarHeightWithIcon())
                    .put("noIcon", getBottomTabBarHeightWithoutIcon())
                    .put("top", getTopTabBarHeight());
            return put;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private final int getBottomTabBarHeightWithIcon() {
        final float height = bottomIconTabBar.getHeight();
        final float density = density();
        final int heightDp = (int) (height / density);
        FinAppTrace.d(TAG, "getBottomWithIconTabBarHeight : " + heightDp);
        return heightDp;
    }

    private final int getBottomTabBarHeightWithoutIcon() {
        final float height = bottomTabBar.getHeight();
        final float density = density();
        final int heightDp = (int) (height / density);
        FinAppTrace.d(TAG, "getBottomWithoutIconTabBarHeight : " + heightDp);
        return heightDp;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so it never raises ClassCastException
        // and the original exception is thrown as is.
        throw (T) thrown;
    }
}
