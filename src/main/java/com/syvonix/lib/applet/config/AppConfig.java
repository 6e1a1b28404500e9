package com.syvonix.lib.applet.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * One applet's config: its folders (source, temp, store) and its app.json, read from the unpacked
 * package. app.json gives the entry page ("entryPagePath", else the first of "pages"), the window
 * style ("window": navigationBarTitleText, navigationBarBackgroundColor, navigationBarTextStyle,
 * navigationStyle, backgroundColor, enablePullDownRefresh, pageOrientation, hideHomeButton,
 * hideCapsule), each page's own window style ("page": {path: {...}}) and the tab bar ("tabBar":
 * position, color, selectedColor, backgroundColor, borderStyle, list of pagePath, text, iconPath,
 * selectedIconPath).
 */
public class AppConfig {

    private final String appId;
    private final JSONObject config;
    private boolean firstLaunch = true;

    public AppConfig(Context context, String appId) {
        this.appId = appId;
        JSONObject json;
        try {
            File file = new File(StorageUtil.INSTANCE.getMiniAppSourceDir(context, appId), "app.json");
            json = new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (Exception e) {
            json = new JSONObject();
        }
        this.config = json;
    }

    private static String dir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The unpacked package, with a trailing separator. */
    public String getMiniAppSourcePath(Context context) {
        return dir(StorageUtil.INSTANCE.getMiniAppSourceDir(context, appId));
    }

    public String getAppSourceDir(Context context) {
        return getMiniAppSourcePath(context);
    }

    public String getAppPath(Context context) {
        return getMiniAppSourcePath(context);
    }

    public String getResBasePath(Context context) {
        return getMiniAppSourcePath(context);
    }

    public String getAppDir(Context context) {
        return getMiniAppSourcePath(context);
    }

    /** The applet's temporary files (finfile://tmp_...), with a trailing separator. */
    public String getMiniAppTempPath(Context context) {
        return dir(StorageUtil.INSTANCE.getMiniAppTempDir(context, appId));
    }

    public String getTempDirPath(Context context) {
        return getMiniAppTempPath(context);
    }

    public String getTmpDirPath(Context context) {
        return getMiniAppTempPath(context);
    }

    public String getFinFileDir(Context context) {
        return getMiniAppTempPath(context);
    }

    /** The applet's saved files (finfile://store_...), with a trailing separator. */
    public String getMiniAppStorePath(Context context) {
        return dir(new File(StorageUtil.INSTANCE.getMiniAppDataDir(context), appId + "/store"));
    }

    /** The folder the media viewer keeps its downloads in. */
    public String getViewerParam(Context context) {
        return getMiniAppStorePath(context);
    }

    public String getStoreDirPath(Context context) {
        return getMiniAppStorePath(context);
    }

    /** A finfile:// path's file: store_ names in the store folder, the others in the temp folder. */
    public String getLocalFileAbsolutePath(Context context, String path) {
        String name = path.startsWith("finfile://") ? path.substring("finfile://".length()) : path;
        String base = name.startsWith("store_") ? getMiniAppStorePath(context) : getMiniAppTempPath(context);
        try {
            String root = new File(base).getCanonicalPath();
            String target = new File(base + name).getCanonicalPath();
            if (!target.equals(root) && !target.startsWith(root + File.separator)) {
                throw new IllegalArgumentException("Path outside the applet's folder: " + path);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return base + name;
    }

    public String getLocalPath(Context context, String path) {
        return getLocalFileAbsolutePath(context, path);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public String getEntryPagePath() {
        String entry = config.optString("entryPagePath");
        if (TextUtils.isEmpty(entry)) {
            JSONArray pages = config.optJSONArray("pages");
            entry = pages != null && pages.length() > 0 ? pages.optString(0) : "index.html";
        }
        return htmlPage(entry);
    }

    /** A page path completed with .html as MiniProgramApi completes a route's url: "/pages/index?id=1" is "pages/index.html?id=1". */
    public static String htmlPage(String url) {
        String rest = StringsKt.removePrefix(url, "/");
        String path = Uri.parse(rest).getEncodedPath();
        return path == null || path.isEmpty() || path.endsWith(".html") ? rest : path + ".html" + StringsKt.removePrefix(rest, path);
    }

    private static String path(String pagePath) {
        if (pagePath == null) {
            return "";
        }
        String path = Uri.parse(pagePath).getPath();
        return path == null ? "" : path.startsWith("/") ? path.substring(1) : path;
    }

    public boolean isEntryPage(String pagePath) {
        return path(getEntryPagePath()).equals(path(pagePath));
    }

    /** A window option of the page, else of the app's window, else the fallback. */
    private Object window(String pagePath, String key, Object fallback) {
        JSONObject pages = config.optJSONObject("page");
        JSONObject page = pages == null ? null : pages.optJSONObject(path(pagePath));
        if (page != null && page.has(key)) {
            return page.opt(key);
        }
        JSONObject window = config.optJSONObject("window");
        return window != null && window.has(key) ? window.opt(key) : fallback;
    }

    public String getNavigationBarTitle(String pagePath) {
        return String.valueOf(window(pagePath, "navigationBarTitleText", ""));
    }

    public String getNavigationBarBackgroundColor(String pagePath) {
        return String.valueOf(window(pagePath, "navigationBarBackgroundColor", "#ffffff"));
    }

    public String getNavigationBarTextStyle(String pagePath) {
        return String.valueOf(window(pagePath, "navigationBarTextStyle", "black"));
    }

    public String getNavigationStyle(String pagePath) {
        return String.valueOf(window(pagePath, "navigationStyle", "default"));
    }

    public String getBackgroundColor(String pagePath) {
        return String.valueOf(window(pagePath, "backgroundColor", "#ffffff"));
    }

    public String getPageOrientation(String pagePath) {
        return String.valueOf(window(pagePath, "pageOrientation", "portrait"));
    }

    public boolean isPullDownRefreshEnabled(String pagePath) {
        return Boolean.TRUE.equals(window(pagePath, "enablePullDownRefresh", false));
    }

    public boolean isHomeButtonHidden(String pagePath) {
        return Boolean.TRUE.equals(window(pagePath, "hideHomeButton", false));
    }

    public boolean isCapsuleHidden(String pagePath) {
        return Boolean.TRUE.equals(window(pagePath, "hideCapsule", false));
    }

    /** Pages other than the entry page and the tab pages get a back button. */
    public boolean isBackButtonVisible(String pagePath) {
        return !isEntryPage(pagePath) && !isTabPage(pagePath);
    }

    public boolean isBackToHomeEnabled() {
        return !isFirstLaunch();
    }

    private JSONObject tabBar() {
        return config.optJSONObject("tabBar");
    }

    public boolean isTabBarOnTop() {
        return tabBar() != null && "top".equals(tabBar().optString("position"));
    }

    public boolean isTabBarTop() {
        return isTabBarOnTop();
    }

    public String getTabBarBorderColor() {
        String border = tabBar() == null ? "" : tabBar().optString("borderStyle");
        return "white".equals(border) ? "#ffffff" : "#e5e5e5";
    }

    public String getTabBarBackgroundColor() {
        return tabBar() == null ? null : tabBar().optString("backgroundColor", null);
    }

    public List<TabItemInfo> getTabItems() {
        List<TabItemInfo> items = new ArrayList<>();
        JSONArray list = tabBar() == null ? null : tabBar().optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            TabItemInfo info = new TabItemInfo();
            info.pagePath = htmlPage(item.optString("pagePath"));
            info.text = item.optString("text");
            info.iconPath = item.optString("iconPath", null);
            info.selectedIconPath = item.optString("selectedIconPath", null);
            info.color = tabBar().optString("color", "#7a7e83");
            info.selectedColor = tabBar().optString("selectedColor", "#3cc51f");
            items.add(info);
        }
        return items;
    }

    public boolean isTabPage(String pagePath) {
        for (TabItemInfo item : getTabItems()) {
            if (path(item.pagePath).equals(path(pagePath))) {
                return true;
            }
        }
        return false;
    }
}
