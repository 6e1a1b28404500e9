/*
 * Gathers device, locale and screen-layout facts into JSON. The constructor caches density, status
 * bar height (in dp), brand, model, system and app version. getSystemInfo and getLayoutInfo read
 * orientation, locale, font scale and sizes fresh on each call. Sizes are pixels divided by
 * density. The long side is padded by the status bar and capped by the real display size. The nav
 * bar, tab bar and real-metrics helpers cast the context to FinAppHomeActivity, so the context
 * must be one.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.display.ContextUtils;
import com.syvonix.lib.applet.page.PageView;
import com.syvonix.lib.applet.utils.AppInfoUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {

    private static final int SCREEN_ORIENTATION_LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;

    private Context context;
    private Resources resources;

    /**
     * 获取屏幕尺寸、DisplayMetrics的构造方法。
     */
    public SystemInfo(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.density = resources.getDisplayMetrics().density;
        // Status bar pixels divided by density and truncated: 72 px at density 3.0 gives 24.
        this.statusBarHeight = (int) (ContextUtils.getStatusBarHeightInPixel(context) / density);
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.system = SdkDependencies.getAndroidSystemVersion();
        this.platform = "android";
        this.version = AppInfoUtils.getVersionName(context);
        this.runtimeSdkVersion = "2.11.43";
    }

    private float density;
    private String brand;
    private String model;
    private String system;
    private String platform;
    private String version;
    /**
     * Stays null until getSystemInfo or getLayoutInfo fetches it.
     */
    private String sdkVersion;
    private String runtimeSdkVersion;
    private int statusBarHeight;

    private int calcWindowHeight(int screenHeightPx, int statusBarHeightPx, int navBarHeightPx, int tabBarHeightPx) {
        // Plain subtraction with no floor, so parts that add up past the screen height give a
        // negative result.
        return screenHeightPx - statusBarHeightPx - navBarHeightPx - tabBarHeightPx;
    }

    private int getTabBarHeightPx() {
        // Divides the page's tab bar height by density and truncates: 150 at density 3.0 gives 50.
        return (int) (getTabBarHeight() / density);
    }

    private int getTabBarHeight() {
        PageView pageView = ((FinAppHomeActivity) context).getCurrentPageView();
        // With no current page, the tab bar counts as 0.
        if (pageView != null) {
            return pageView.getTabBarHeight();
        }
        return 0;
    }

    private int getNavBarHeight() {
        // Taken as the activity reports it, without the density division applied to the tab bar.
        return ((FinAppHomeActivity) context).getMeasureResult();
    }

    private int clampWidth(int actualWidthPx) {
        DisplayMetrics realMetrics = getRealMetrics2();
        // Caps the padded width at the real display width, which includes system decorations. At
        // density 3.0, widthPixels 2220 gives 740, plus 24 gives 764. The real 2340 px gives 780,
        // so 764 is kept.
        return Math.min(
                actualWidthPx,
                (int) (realMetrics.widthPixels / density)
        );
    }

    private int clampHeight(int actualHeightPx) {
        DisplayMetrics realMetrics = getRealMetrics2();
        // Same cap as clampWidth but against the real display height, so the padded height can't
        // exceed the whole physical screen.
        return Math.min(
                actualHeightPx,
                (int) (realMetrics.heightPixels / density)
        );
    }

    private DisplayMetrics getRealMetrics2() {
        DisplayMetrics realMetrics = new DisplayMetrics();
        ((FinAppHomeActivity) context).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        return realMetrics;
    }

    private JSONObject buildLandscapeInfo(int orientation) {
        int navBarHeightPx = getNavBarHeight();
        int tabBarHeightPx = getTabBarHeightPx();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // The landscape figures count the status bar as 0. The window height therefore subtracts
        // only the nav and tab bars, and the safe area starts at top 0.
        int statusBarHeightPx = 0;

        final int screenHeight;
        final int screenWidthDp;

        // In landscape the metrics already match the layout. Otherwise the axes are swapped:
        // height comes from widthPixels, and width comes from heightPixels padded and capped
        // against the real height.
        if (orientation == SCREEN_ORIENTATION_LANDSCAPE) {
            screenHeight = metrics.heightPixels;
            screenWidthDp = clampWidth((int) (metrics.widthPixels / density + statusBarHeight));
        } else {
            screenHeight = metrics.widthPixels;
            screenWidthDp = clampHeight((int) (metrics.heightPixels / density + statusBarHeight));
        }

        final int screenHeightDp = (int) (screenHeight / density);
        final int windowHeight = calcWindowHeight(screenHeightDp, statusBarHeightPx, navBarHeightPx, tabBarHeightPx);

        JSONObject safeInfo = new JSONObject();
        try {
            safeInfo.put("left", 0);
            safeInfo.put("right", screenWidthDp);
            safeInfo.put("top", 0);
            safeInfo.put("bottom", screenHeightDp);
            safeInfo.put("width", screenWidthDp);
            safeInfo.put("height", screenHeightDp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject landscapeInfo = new JSONObject();
        try {
            landscapeInfo.put("windowHeight", windowHeight);
            landscapeInfo.put("windowWidth", screenWidthDp);
            landscapeInfo.put("safeArea", safeInfo);
            landscapeInfo.put("screenHeight", screenHeightDp);
            landscapeInfo.put("screenWidth", screenWidthDp);
            // Here "tabBarHeight" is the activity's measure-info object, while getSystemInfo puts
            // a number under the same key.
            landscapeInfo.put("tabBarHeight", getTabBarInfo());
            landscapeInfo.put("statusBarHeight", statusBarHeightPx);
            landscapeInfo.put("navBarHeight", navBarHeightPx);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return landscapeInfo;
    }

    private JSONObject getTabBarInfo() {
        return ((FinAppHomeActivity) context).getMeasureInfo();
    }

    private JSONObject buildPortraitInfo(int orientation) {
        int navBarHeightPx = getNavBarHeight();
        int tabBarHeightPx = getTabBarHeightPx();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

        final int screenWidth;
        final int screenHeightDp;
        // Mirrors buildLandscapeInfo: the padded, capped long side becomes the height, and the
        // other axis becomes the width whatever the current orientation.
        if (orientation == SCREEN_ORIENTATION_LANDSCAPE) {
            screenHeightDp = clampWidth((int) (metrics.widthPixels / density + statusBarHeight));
            screenWidth = metrics.heightPixels;
        } else {
            screenHeightDp = clampHeight((int) (metrics.heightPixels / density + statusBarHeight));
            screenWidth = metrics.widthPixels;
        }

        final int screenWidthDp = (int) (screenWidth / density);
        // Subtracts the status bar too, for example 800 - 24 - 44 - 50 = 682 for screen height,
        // status bar, nav bar and tab bar.
        final int windowHeight = calcWindowHeight(screenHeightDp, statusBarHeight, navBarHeightPx, tabBarHeightPx);

        JSONObject safeInfo = new JSONObject();
        try {
            safeInfo.put("left", 0);
            safeInfo.put("right", screenWidthDp);
            safeInfo.put("top", statusBarHeight);
            safeInfo.put("bottom", screenHeightDp);
            safeInfo.put("width", screenWidthDp);
            // The safe area starts below the status bar, so its height leaves the status bar out.
            safeInfo.put("height", screenHeightDp - statusBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject portraitInfo = new JSONObject();
        try {
            portraitInfo.put("windowHeight", windowHeight);
            portraitInfo.put("windowWidth", screenWidthDp);
            portraitInfo.put("safeArea", safeInfo);
            portraitInfo.put("screenHeight", screenHeightDp);
            portraitInfo.put("screenWidth", screenWidthDp);
            portraitInfo.put("tabBarHeight", getTabBarInfo());
            portraitInfo.put("statusBarHeight", statusBarHeight);
            portraitInfo.put("navBarHeight", getNavBarHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return portraitInfo;
    }

    /**
     * Returns the shared device fields plus both a "horizontal" and a "vertical" layout built from
     * the current orientation, or null if assembling the JSON throws.
     */
    public JSONObject getLayoutInfo() {
        try {
            sdkVersion = FinAppDataSource.INSTANCE.getFrameworkVersion(context);

            Configuration config = resources.getConfiguration();
            Locale locale;
            // From Android N on, the first locale of the configured list is used; an empty list or
            // an older system falls back to the single legacy locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !config.getLocales().isEmpty()) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
            // getLanguage yields only the language code, such as "en", while the fallback for a
            // null locale is the language-region form "zh-CN".
            String lang = locale == null ? "zh-CN" : locale.getLanguage();
            float fontSizeScale = config.fontScale;

            int orientation = ContextUtils.getScreenOrientation(this.context);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", brand);
            jsonObject.put("model", model);
            jsonObject.put("pixelRatio", density);
            jsonObject.put("language", lang);
            jsonObject.put("version", version);
            jsonObject.put("system", system);
            jsonObject.put("platform", platform);
            jsonObject.put("fontSizeSetting", fontSizeScale);
            jsonObject.put("SDKVersion", sdkVersion);
            jsonObject.put("runtimeSDKVersion", runtimeSdkVersion);
            jsonObject.put("inFinChat", true);
            jsonObject.put("horizontal", buildLandscapeInfo(orientation));
            jsonObject.put("vertical", buildPortraitInfo(orientation));

            return jsonObject;
        } catch (JSONException e) {
            FinAppTrace.e("SystemInfoHandler", "systemInfo assemble result exception!");
        }
        return null;
    }

    /**
     * Builds the same device fields as getLayoutInfo but with a single layout for the current
     * orientation, taken from getScreenInfo; returns null if assembling the JSON throws.
     */
    public JSONObject getSystemInfo() {

        try {
            sdkVersion = FinAppDataSource.INSTANCE.getFrameworkVersion(context);

            Configuration config = resources.getConfiguration();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !config.getLocales().isEmpty()) {
                locale = config.getLocales().get(0);
            } else {
                locale = config.locale;
            }
            String lang = locale == null ? "zh-CN" : locale.getLanguage();
            float fontSizeScale = config.fontScale;

            int orientation = ContextUtils.getScreenOrientation(this.context);
            // In landscape the status bar counts as 0, which moves the safe-area top to 0 and
            // leaves the full screen height.
            int statusBarHeightPx = orientation == SCREEN_ORIENTATION_LANDSCAPE ? 0 : statusBarHeight;
            int tabBarHeightPx = getTabBarHeightPx();
            int navBarHeightPx = getNavBarHeight();
            JSONObject screen = getScreenInfo(orientation);
            int screenWidth = screen.optInt("screenWidth");
            int screenHeight = screen.optInt("screenHeight");
            int windowWidth = screen.optInt("windowWidth");
            int windowHeight = screen.optInt("windowHeight");


            JSONObject safeArea = new JSONObject();
            safeArea.put("left", 0);
            safeArea.put("right", screenWidth);
            safeArea.put("top", statusBarHeightPx);
            safeArea.put("bottom", screenHeight);
            safeArea.put("width", screenWidth);
            safeArea.put("height", screenHeight - statusBarHeightPx);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", brand);
            jsonObject.put("model", model);
            jsonObject.put("pixelRatio", density);
            jsonObject.put("language", lang);
            jsonObject.put("version", version);
            jsonObject.put("system", system);
            jsonObject.put("platform", platform);
            jsonObject.put("fontSizeSetting", fontSizeScale);
            jsonObject.put("SDKVersion", sdkVersion);
            jsonObject.put("runtimeSDKVersion", runtimeSdkVersion);
            jsonObject.put("inFinChat", true);
            jsonObject.put("windowHeight", windowHeight);
            jsonObject.put("windowWidth", windowWidth);
            jsonObject.put("safeArea", safeArea);
            jsonObject.put("screenHeight", screenHeight);
            jsonObject.put("screenWidth", screenWidth);
            // Unlike getLayoutInfo, this is the numeric tab bar height, divided by density.
            jsonObject.put("tabBarHeight", tabBarHeightPx);
            jsonObject.put("statusBarHeight", statusBarHeightPx);
            jsonObject.put("navBarHeight", navBarHeightPx);

            return jsonObject;
        } catch (JSONException e) {
            FinAppTrace.e("SystemInfoHandler", "systemInfo assemble result exception!");
        }
        return null;
    }

    /**
     * Returns screen and window sizes for the given orientation. The window width always equals
     * the screen width, and only the window height loses the bars.
     */
    public JSONObject getScreenInfo(int orientation) {
        int navBarHeightPx = getNavBarHeight();
        int tabBarHeightPx = getTabBarHeightPx();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();

        final int screenWidth;
        final int screenHeight;
        final int statusBarHeightPx;
        if (orientation == SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape pads the width. For example, widthPixels 2220 at density 3.0 gives 740 +
            // 24 = 764, capped by the real width 780, so 764. The height is the plain 1080 / 3 =
            // 360, and the status bar counts as 0.
            screenWidth = clampWidth((int) (metrics.widthPixels / density + statusBarHeight));
            screenHeight = (int) (metrics.heightPixels / density);
            statusBarHeightPx = 0;
        } else {
            screenWidth = (int) (metrics.widthPixels / density);
            // Portrait pads the height by the status bar and caps it by the real height, and then
            // subtracts the same status bar again in the window height.
            screenHeight = clampHeight((int) (metrics.heightPixels / density + statusBarHeight));
            statusBarHeightPx = statusBarHeight;
        }

        int windowHeight = calcWindowHeight(screenHeight, statusBarHeightPx, navBarHeightPx, tabBarHeightPx);

        try {
            return new JSONObject()
                    .put("screenWidth", screenWidth)
                    .put("screenHeight", screenHeight)
                    .put("windowWidth", screenWidth)
                    .put("windowHeight", windowHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
