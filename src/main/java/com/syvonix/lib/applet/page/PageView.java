/*
 * Hosts one applet page: it builds web views that load the page's HTML from the applet's source
 * directory, sets the navigation bar, status bar and orientation per page path from AppConfig, and
 * relays bridge traffic between page scripts and an IPageController. A tab page gets one refresh
 * container per configured tab, and a plain page gets one. The fields webView and webViewContainer
 * always name the views of the container on screen, and switchTab repoints them. Route calls such
 * as onNavigateTo, onReLaunch2 and onLaunchHome2 store pagePath and openType, then post loadPage.
 * The script's DOMContentLoaded event later makes notifyAppRoute report the route, so
 * setEventListener must be called before events can be delivered.
 */
package com.syvonix.lib.applet.page;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.api.WebApisManager;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.ContextUtils;
import com.syvonix.lib.applet.display.StatusBarKt;
import com.syvonix.lib.applet.activity.BackPressListener;
import com.syvonix.lib.applet.activity.BasePageView;
import com.syvonix.lib.applet.interfaces.IPageController;
import com.syvonix.lib.applet.interfaces.IReporter;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.page.input.KeyboardInputController;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.page.view.TabBarView;
import com.syvonix.lib.applet.page.view.TabBarView.OnSwitchTabListener;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenu;
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebLayout;
import com.syvonix.lib.applet.page.view.webview.FinPageWebView;
import com.syvonix.lib.applet.page.view.webview.FinWebViewClient;
import com.syvonix.lib.applet.page.view.webview.SwipeWebView;
import com.syvonix.lib.applet.utils.BitmapUtils;
import com.syvonix.lib.applet.utils.ColorUtils;
import com.syvonix.lib.applet.utils.FileUtil;
import com.syvonix.lib.applet.utils.KeyboardUtils;
import com.syvonix.lib.applet.widget.PullRefreshLayout;
import com.syvonix.lib.applet.widget.ToastView;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class PageView extends BasePageView implements IReporter, OnSwitchTabListener, SwipeWebView.SwipeListener {
    private static final String TAG = "Page";
    /**
     * One-shot flag. loadPage sets it for reLaunch and redirectTo, and the next history update
     * clears the page web view's history once and resets it, so back navigation cannot return to
     * the replaced page.
     */
    private boolean needClearHistory;

    /**
     * Holds one SwipeRefreshLayout per page web view. Tab switching, publishing, lookup and
     * teardown all walk these children and cast each one to SwipeRefreshLayout.
     */
    private FrameLayout webLayout;
    private NavigationBar navigationBar;
    private TabBarView tabBar;
    private MoreMenu moreMenu;
    private ToastView toastView;
    private WebApisManager apiHandler;
    // 小程序内打开的网页
    private FinHTMLWebLayout webViewContainer;
    // 事件消息监听者
    private IPageController eventListener;
    /**
     * Current route path, which may include a query string. The config lookups, loadPage and
     * notifyAppRoute all read it.
     */
    private String pagePath;
    private boolean isHomePage;
    /**
     * Route kind reported as openType in onAppRoute, for example "navigateTo", "reLaunch",
     * "switchTab" or "navigateBack".
     */
    private String openType;
    /**
     * Page web view of the container on screen. It is null only if no container was created, for
     * example a tab page whose config lists no tab items.
     */
    private FinPageWebView webView;
    private FrameLayout inputLayout;
    private FrameLayout coverLayout;
    private KeyboardInputController keyboardHelper;
    private AppConfig appConfig;
    private PageImageHandler customEventHandler;

    /**
     * The config and API handler are stored before initPage runs, because createPageContainer
     * reads both while building the views.
     */
    public PageView(Context context, String pagePath, AppConfig appConfig, boolean isHomePage, WebApisManager apiBridge) {
        super(context);
        this.appConfig = appConfig;
        this.isHomePage = isHomePage;
        this.apiHandler = apiBridge;
        this.customEventHandler = new PageImageHandler(this);
        initPage(context, pagePath);
    }

    /**
     * Builds SwipeRefreshLayout > FrameLayout > [index 0: FinPageWebView, index 1:
     * FinHTMLWebLayout]. getWebView, switchTab, publishToViews and onDetachedFromWindow all rely
     * on these child indexes. As a side effect it assigns this.webView and this.webViewContainer,
     * so after the tab loop in initTabBar they point at the last tab's views until switchTab runs.
     */
    private SwipeRefreshLayout createPageContainer(Context context, String pagePath) {
        // 启用下拉刷新
        boolean enable = appConfig.isPullDownRefreshEnabled(pagePath);
        SwipeRefreshLayout swipeRefreshLayout = new PullRefreshLayout(context);
        swipeRefreshLayout.setEnabled(enable);
        swipeRefreshLayout.setColorSchemeColors(Color.GRAY);

        swipeRefreshLayout.setOnRefreshListener(this::onPullDownRefresh);
        FrameLayout frameLayout = new FrameLayout(context);

        FinPageWebView webView = new FinPageWebView(context);
        // The tag is the tab's path, and switchTab and hasWebViewWithTag match against it. For a
        // non-tab page the path is null, so the tag is null.
        webView.setTag(pagePath);
        webView.setWebViewClient(
            new FinWebViewClient(appConfig, new FinWebViewClient.PageStateListener() {
                @Override
                public void onPageStarted2(WebView webView, String url) {

                }

                @Override
                public void onHistoryUpdated(WebView webView, String url, boolean isReload) {
                    FinAppTrace.d(TAG, "doUpdateVisitedHistory url : " + url);
                    // The history cleared is the current page web view's, not the one passed to
                    // the callback.
                    if (needClearHistory) {
                        PageView.this.webView.clearHistory();
                        needClearHistory = false;
                    }
                }

                @Override
                public void onPageFinishedCallback(WebView view, String url) {

                }

                @Override
                public void onErrorCallback(WebView view, String description, boolean isMainFrame) {

                }
            })
        );
        // On every scroll the pull-to-refresh gesture is re-evaluated, so it is only available
        // while the page is at the very top.
        webView.setOnScrollListener((scrollX, scrollY, oldX, oldY) -> {
            updateRefreshEnabled(swipeRefreshLayout, scrollX, scrollY, oldX, oldY);
        });
        webView.setJsHandler(this);
        webView.setSwipeListener(this);
        frameLayout.addView(webView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.webView = webView;

        // The callback reads PageView.this.webView on each call rather than capturing the local
        // view, so it follows tab switches.
        FinHTMLWebLayout webViewLayout = new FinHTMLWebLayout(context, appConfig, apiHandler, new FinHTMLWebLayout.WebLayoutCallback() {
            @Override
            public FinPageWebView getCurrentWebView() {
                return PageView.this.webView;
            }

            @Override
            public void onSwipe(float distance) {
                PageView.this.onSwipe(distance);
            }

            @Override
            public void onHistoryUpdated() {
                updateStatusBar();
            }

            @Override
            public void onReceivedTitle(@NotNull String title) {
                PageView.this.navigationBar.setTitle(title);
            }
        });
        // The embedded HTML layer starts hidden above the page web view. insertHTMLWebView loads
        // into it, and removeHTMLWebView and loadPage hide it again.
        webViewLayout.setVisibility(View.GONE);
        frameLayout.addView(webViewLayout, 1, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.webViewContainer = webViewLayout;

        swipeRefreshLayout.addView(frameLayout, 0,
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return swipeRefreshLayout;
    }

    /**
     * Returns null if the container or its frame is missing. Otherwise it assumes the page web
     * view sits at index 0 of the inner frame.
     */
    private FinPageWebView getWebView(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return null;
        }
        FrameLayout frameLayout = (FrameLayout) swipeRefreshLayout.getChildAt(0);
        if (frameLayout == null) {
            return null;
        }
        return (FinPageWebView) frameLayout.getChildAt(0);
    }

    private void initWebLayout(Context context) {
        webLayout = findViewById(R.id.web_layout);

        // A non-tab page gets a single container whose web view tag is null.
        SwipeRefreshLayout swipeRefreshLayout = createPageContainer(context, null);
        webLayout.addView(swipeRefreshLayout,
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void onMenuButtonClick(View anchor) {
        moreMenu.toggle();
    }

    /**
     * Only scrollY is used. For example, scrollY 0 with pull refresh configured gives enabled,
     * while scrollY 40 disables it. The config check uses this.pagePath, the current route, not
     * the path of the container that scrolled.
     */
    private void updateRefreshEnabled(SwipeRefreshLayout swipeRefreshLayout, int scrollX, int scrollY, int oldX, int oldY) {
        boolean enable = (scrollY == 0) && appConfig.isPullDownRefreshEnabled(pagePath);
        swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * The event is quoted but params are inserted raw as a script expression, so params must
     * already be valid JSON text. For example, event "onShow" with params "{}" runs
     * javascript:FinChatJSBridge.subscribeHandler('onShow',{}).
     */
    private void dispatchSubscribe(FinPageWebView webView, String event, String params) {
        if (webView == null) {
            return;
        }
        webView.loadJavascript(
            String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s)",
                event, params));
    }

    /**
     * In portrait the menu's top is aligned with content_layout. In landscape that rule is
     * removed, so the menu keeps only its other layout rules.
     */
    private void updateMoreMenuStyle(int orientation) {
        if (moreMenu == null) {
            return;
        }
        moreMenu.applyMode(orientation);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreMenu.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
        } else {
            layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
        }
    }

    private void initPage(Context context, String pagePath) {
        // Inflation must come first, because every findViewById below and in the init helpers
        // resolves against this layout.
        FrameLayout.inflate(context, R.layout.fin_applet_page, this);
        webLayout = findViewById(R.id.web_layout);
        toastView = findViewById(R.id.toast_view);
        inputLayout = findViewById(R.id.fl_input);
        coverLayout = findViewById(R.id.fl_cover);
        navigationBar = new NavigationBar(context);
        navigationBar.onMoreClickListener = view -> onMenuButtonClick(view);
        this.pagePath = pagePath;
        if (isHomePage) {
            // The home page starts without a back button. updateNavigationBar can show it again if
            // the page config asks for one.
            navigationBar.updateBackButton(false);
        }

        // A tab page builds one container per tab item, and any other page builds one.
        if (isTabPage(pagePath)) {
            initTabBar(context, pagePath);
        } else {
            initWebLayout(context);
        }
        // The order matters: the menu and content view need the inflated layout, and the keyboard
        // helper needs inputLayout found above.
        initMoreMenu();
        initContentView();
        initKeyboardHelper();
    }

    /**
     * Only re-measures tab widths for the given orientation; no tab is selected here.
     */
    private void selectTab(int orientation) {
        if (tabBar == null) {
            return;
        }
        tabBar.updateTabWidths(orientation);
    }

    /**
     * The tab bar goes into the top or bottom strip depending on config, and only that strip is
     * made visible. A top bar is also positioned below whichever navigation bar frame is in use.
     */
    private void initTabBar(Context context, String pagePath) {
        tabBar = new TabBarView(context, appConfig);
        tabBar.setOnSwitchTabListener(this);
        LinearLayout topLayout = findViewById(R.id.top_layout);
        LinearLayout bottomLayout = findViewById(R.id.bottom_layout);
        if (appConfig.isTabBarOnTop()) {
            topLayout.setVisibility(VISIBLE);
            bottomLayout.setVisibility(GONE);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            topLayout.addView(tabBar, params);
            setTopLayout(pagePath);
        } else {
            topLayout.setVisibility(GONE);
            bottomLayout.setVisibility(VISIBLE);
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomLayout.addView(tabBar, params);
        }
        List<TabItemInfo> pageList = appConfig.getTabItems();
        // A null tab list counts as zero tabs, which leaves no containers and webView null. A null
        // item yields a container with a null tag.
        int pageCount = pageList == null ? 0 : pageList.size();
        for (int i = 0; i < pageCount; i++) {
            TabItemInfo pageItem = pageList.get(i);
            String tabPage = pageItem == null ? null : pageItem.pagePath;
            SwipeRefreshLayout pageContainer = createPageContainer(context, tabPage);
            webLayout.addView(pageContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Only the URI path locates the file, so a query is dropped here but kept in pagePath for
     * notifyAppRoute. For example, "pages/index.html?id=3" reads baseDir/pages/index.html. The
     * base URL is the source directory with a trailing separator, so relative assets in the HTML
     * resolve against it.
     */
    private void loadPage(String pagePath, String openType) {
        Uri uri = Uri.parse(pagePath);
        String urlPath = uri.getPath();
        FinAppTrace.d(TAG, "Page file path :" + urlPath);
        setBackgroundColor(appConfig.getBackgroundColor(pagePath));
        updateOrientation(pagePath);
        updateNavigationBar(pagePath);
        setRequestedOrientation(pagePath);
        setSwipeRefreshLayoutEnable(appConfig.isPullDownRefreshEnabled(pagePath));
        String baseDir = appConfig.getAppSourceDir(getContext());
        String baseURL = FileUtil.getFileUrl(baseDir) + File.separator;
        FinAppTrace.d(TAG, "BaseURL: " + baseURL);
        // A path that resolves outside baseDir gives a null file instead of a file to read.
        File file = urlPath != null ? resolveInBaseDir(baseDir, urlPath) : null;
        String data = FileUtil.readText(file);
        if (webView != null) {
            // The flag is set before loading, so the history update that follows this load is the
            // one that clears the old entries.
            if ("reLaunch".equals(openType) || "redirectTo".equals(openType)) {
                needClearHistory = true;
            }
            webView.loadDataWithBaseURL(baseURL, data, "text/html", "UTF-8", null);
        }
        if (webViewContainer != null) {
            // Every page load hides the embedded HTML layer. A reLaunch or redirectTo also asks
            // that layer to clear its own history.
            webViewContainer.setVisibility(View.GONE);
            if ("reLaunch".equals(openType) || "redirectTo".equals(openType)) {
                webViewContainer.setNeedClearWebViewHistory(true);
            }
        }
    }

    /**
     * Accepts the file only if its canonical path is baseDir itself or lies under baseDir followed
     * by a separator; otherwise, or on IOException, it returns null. For example, base "/a/src"
     * with path "../x.html" resolves to "/a/x.html" and is rejected. The trailing separator stops
     * "/a/src2/x.html" from passing as a child of "/a/src".
     */
    private static File resolveInBaseDir(String baseDir, String path) {
        File file = new File(baseDir, path);
        try {
            String basePath = new File(baseDir != null ? baseDir : "").getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (filePath.equals(basePath) || filePath.startsWith(prefix)) {
                return file;
            }
        } catch (IOException e) {
            FinAppTrace.e(TAG, "Page file path resolve exception!");
        }
        return null;
    }

    /**
     * Without a listener the event is dropped. Each event is tagged with the current web view's
     * id.
     */
    private void notifyEvent(String event, String params) {
        if (eventListener != null) {
            eventListener.putIntValue(event, params, getWebViewId());
        }
    }

    /**
     * Matches the URI path against each container's tag, shows the match and hides the rest, and
     * repoints webView and webViewContainer at the match. For example, with tags "pages/home" and
     * "pages/me", a call with "pages/me?x=1" shows the second. If nothing matches, every container
     * is hidden and the fields keep their old views.
     */
    private void switchTab(String pagePath, String openType) {
        Uri uri = Uri.parse(pagePath);
        String urlPath = uri.getPath();
        if (tabBar != null) {
            tabBar.selectTab(urlPath);
        }
        if (appConfig.isTabBarOnTop()) {
            setTopLayout(pagePath);
        }
        int count = webLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webLayout.getChildAt(i);
            FrameLayout frameLayout = (FrameLayout) swipeRefreshLayout.getChildAt(0);
            final FinPageWebView fpwView = (FinPageWebView) frameLayout.getChildAt(0);
            final FinHTMLWebLayout fhwView = (FinHTMLWebLayout) frameLayout.getChildAt(1);
            Object tag = fpwView.getTag();
            if (tag != null && TextUtils.equals(urlPath, tag.toString())) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                webView = fpwView;
                webViewContainer = fhwView;
                // A tab that has never loaded gets a full load with the given openType. An already
                // loaded tab only refreshes the bars and orientation, then reports onAppRoute at
                // once with openType "switchTab", whatever openType was passed in.
                if (TextUtils.isEmpty(fpwView.getUrl())) {
                    this.loadUrl2(pagePath, openType);
                } else {
                    this.pagePath = pagePath;
                    this.openType = "switchTab";
                    updateOrientation(pagePath);
                    updateNavigationBar(pagePath);
                    setRequestedOrientation(pagePath);
                    notifyAppRoute();
                }
            } else {
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        if (webView == null) {
            return null;
        }
        // Climbs two parents, web view to inner FrameLayout to SwipeRefreshLayout, which matches
        // the nesting built in createPageContainer.
        return (SwipeRefreshLayout) webView.getParent().getParent();
    }

    /**
     * While the embedded HTML layer is visible, a "custom" style is reported as "default", so the
     * HTML content gets a standard bar instead of an overlaid one.
     */
    private String getNavigationStyle(String pagePath) {
        String navigationStyle = appConfig.getNavigationStyle(pagePath);
        if (webViewContainer != null
            && webViewContainer.getVisibility() == View.VISIBLE
            && "custom".equals(navigationStyle)) {
            navigationStyle = "default";
        }
        return navigationStyle;
    }

    private boolean isTabPage(String pagePath) {
        return appConfig.isTabPage(pagePath);
    }

    private void evaluateJavascript(String js) {
        if (webView == null) {
            return;
        }
        webView.loadJavascript(js);
    }

    /**
     * The layout is set first so the bar is attached before styling. The back button is only ever
     * switched on here, never off.
     */
    private void updateNavigationBar(String pagePath) {
        setNavigationBarLayout(pagePath);
        setNavigationBarTextStyle(pagePath);
        setNavigationBarBackgroundColor(pagePath);
        if (appConfig.isBackButtonVisible(pagePath)) {
            navigationBar.updateBackButton(true);
        }
        navigationBar.setTitle(appConfig.getNavigationBarTitle(pagePath));
        boolean hideHome = appConfig.isHomeButtonHidden(pagePath);
        boolean hideCapsule = appConfig.isCapsuleHidden(pagePath);
        navigationBar.updateButtonsVisibility(!hideHome, !hideCapsule);
    }

    private void updateStatusBar() {
        FinAppHomeActivity activity = ((FinAppHomeActivity) getContext());
        // When the user can go back within the applet the back icon is tinted to match the text style,
        // black text giving a black icon. Otherwise the back button is hidden.
        if (activity.canNavigateBack()) {
            int textColor = ColorUtils.parseColor("black".equals(appConfig.getNavigationBarTextStyle(pagePath)) ? "#ff000000" : "#ffffffff");
            navigationBar.applyBackIcon(getContext(), textColor, false);
        } else {
            navigationBar.updateBackButton(false);
        }
    }

    /**
     * Called just before a swipe-back, so the parent FrameLayout removes this page without its
     * appear, disappear or change animations.
     */
    private void disableLayoutTransition() {
        ViewParent parentView = getParent();
        if (parentView instanceof FrameLayout) {
            LayoutTransition layoutTransition = ((FrameLayout) parentView).getLayoutTransition();
            if (layoutTransition != null) {
                layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
                layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
                layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
                layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
                layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
            }
        }
    }

    private void initKeyboardHelper() {
        // The keyboard helper draws into inputLayout, so initPage must have found that view first.
        // This also requires the context to be a FinAppHomeActivity.
        keyboardHelper = new KeyboardInputController((FinAppHomeActivity) getContext(), this, inputLayout);
    }

    private void initMoreMenu() {
        moreMenu = findViewById(R.id.more_menu);
        // Each callback reads the current fields when it is called, so after a tab switch the menu
        // reports the new web view id and path.
        moreMenu.setMoreMenuListener(new MoreMenu.MoreMenuListener() {
            @Override
            public int getShareType() {
                return getWebViewId();
            }

            @Override
            public String getWebViewUrl() {
                // A URL is only reported while the embedded HTML layer is showing, and null
                // otherwise.
                if (webViewContainer == null) {
                    return null;
                }
                if (webViewContainer.getVisibility() != View.VISIBLE) {
                    return null;
                }
                return webViewContainer.getUrl();
            }

            @Override
            public boolean isBackToHomeVisible() {
                return appConfig.isBackToHomeEnabled();
            }

            @Override
            public String getPath() {
                return getPagePath();
            }
        });
        int orientation = ContextUtils.getScreenOrientation(getContext());
        updateMoreMenuStyle(orientation);
    }

    private void initContentView() {
        RelativeLayout contentLayout = findViewById(R.id.page_layout);
        setContentView(contentLayout);
        setBackPressListener(new BackPressListener(PageView.this));
    }

    /**
     * Only notifies the script with empty params. The spinner keeps running until stopPullRefresh
     * is called.
     */
    private void onPullDownRefresh() {
        FinAppTrace.d(TAG, "start onPullDownRefresh");
        notifyEvent("onPullDownRefresh", "{}");
    }

    /**
     * Reloads using the pagePath and openType that loadUrl2 stored before posting this.
     */
    private void reloadPage() {
        loadPage(pagePath, openType);
    }

    /**
     * The bar is detached and re-attached only when the wanted style differs from the current one;
     * the bar's style is empty before the first call, which forces the first attach. "custom"
     * places a wrap-content bar at the end of the custom frame, pushed down by the status bar
     * height. "default" fills the default frame's width. Any other value detaches the bar and
     * hides both frames.
     */
    private void setNavigationBarLayout(String pagePath) {
        FrameLayout customFrameLayout = (FrameLayout) findViewById(R.id.custom_navigation_bar_layout);
        FrameLayout defaultFrameLayout = (FrameLayout) findViewById(R.id.default_navigation_bar_layout);

        String currentStyle = navigationBar.getNavigationStyle();
        String navigationStyle = getNavigationStyle(pagePath);
        if (TextUtils.isEmpty(currentStyle) || !currentStyle.equals(navigationStyle)) {
            final ViewParent parent = navigationBar.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(navigationBar);
            }
            if ("custom".equals(navigationStyle)) {
                navigationBar.setNavigationStyle("custom");
                customFrameLayout.setVisibility(
                    View.VISIBLE);
                defaultFrameLayout.setVisibility(
                    View.GONE);
                FrameLayout.LayoutParams customfl =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                customfl.gravity = Gravity.END;
                customFrameLayout.addView(navigationBar, customfl);
                RelativeLayout.LayoutParams nbParam =
                        (RelativeLayout.LayoutParams) customFrameLayout.getLayoutParams();
                int statusbarHeight = ContextUtils.getStatusBarHeightInPixel(getContext());
                nbParam.topMargin = statusbarHeight;
            } else if ("default".equals(navigationStyle)) {
                navigationBar.setNavigationStyle("default");
                customFrameLayout.setVisibility(
                    View.GONE);
                defaultFrameLayout.setVisibility(
                    View.VISIBLE);
                FrameLayout.LayoutParams deaultfl =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                defaultFrameLayout.addView(navigationBar, deaultfl);
            } else {
                navigationBar.setNavigationStyle("hide");
                customFrameLayout.setVisibility(
                    View.GONE);
                defaultFrameLayout.setVisibility(
                    View.GONE);
            }
        }
    }

    /**
     * Only "black" gives black text with dark buttons. Any other value, including null, gives
     * white text with light buttons.
     */
    private void setNavigationBarTextStyle(String pagePath) {
        String textStyle = appConfig.getNavigationBarTextStyle(pagePath);
        if ("black".equals(textStyle)) {
            navigationBar.setTitleTextColor(ColorUtils.parseColor("#ff000000"));
            navigationBar.setButtonStyle("dark");
        } else {
            navigationBar.setTitleTextColor(ColorUtils.parseColor("#ffffffff"));
            navigationBar.setButtonStyle("light");
        }
    }

    /**
     * Maps "landscape" to landscape, "auto" to the full sensor and anything else to portrait.
     */
    private void setRequestedOrientation(String pagePath) {
        if (appConfig == null) return;
        FinAppHomeActivity activity = (FinAppHomeActivity) getContext();
        if (activity == null) return;
        String orientation = appConfig.getPageOrientation(pagePath);
        switch (orientation) {
            case "landscape":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "auto":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setSwipeRefreshLayoutEnable(boolean enable) {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    /**
     * Anchors the top tab strip below the default navigation frame when the style is "default",
     * and below the custom frame otherwise.
     */
    private void setTopLayout(String pagePath) {
        LinearLayout topLayout = findViewById(R.id.top_layout);
        RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        boolean isDefault = "default".equals(getNavigationStyle(pagePath));
        rlLp.addRule(RelativeLayout.BELOW,
                isDefault ? R.id.default_navigation_bar_layout : R.id.custom_navigation_bar_layout);
    }

    /**
     * Hides the loading cover even when there is no listener. Otherwise it sends onAppRoute with
     * webviewId, openType and, when pagePath is set, path, query and any referrerInfo. On a JSON
     * failure it sends "{}" instead.
     */
    private void notifyAppRoute() {
        setCoverVisibility(false);
        if (eventListener == null) {
            return;
        }
        int id = getWebViewId();
        String params;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webviewId", id);
            jsonObject.put("openType", openType);
            JsonObject referrerInfo = null;
            if (!TextUtils.isEmpty(pagePath)) {
                Uri uri = Uri.parse(pagePath);
                jsonObject.put("path", uri.getPath());
                JSONObject jsonQuery = new JSONObject();
                FinAppInfo appInfo = ((FinAppHomeActivity) getContext()).getAppInfo();
                FinAppInfo.StartParams startParams = appInfo.getStartParams();
                String launchParams = null;
                if (startParams != null) {
                    launchParams = startParams.launchParams;
                    referrerInfo = startParams.referrerInfo;
                }
                // Launch parameters are one-shot: they replace the URL query once and are then
                // cleared, so later routes use the page URL's own query. For example,
                // "a=1&b=&=c&d=4" gives {a:"1", d:"4"}, because a pair needs a non-empty key and a
                // non-empty value.
                if (launchParams != null && !launchParams.isEmpty()) {
                    String[] kvs = launchParams.split("&");
                    for (String kv : kvs) {
                        int index = kv.indexOf("=");
                        if (index > 0 && index < kv.length() - 1) {
                            jsonQuery.put(kv.substring(0, index), kv.substring(index + 1));
                        }
                    }
                    appInfo.getStartParams().launchParams = null;
                } else {
                    Set<String> keys = uri.getQueryParameterNames();
                    if (keys != null && keys.size() > 0) {
                        for (String key : keys) {
                            jsonQuery.put(key, uri.getQueryParameter(key));
                        }
                    }
                }
                jsonObject.put("query", jsonQuery);
                // referrerInfo is also sent only once, then cleared from the start params.
                if (referrerInfo != null) {
                    jsonObject.put("referrerInfo", referrerInfo);
                    appInfo.getStartParams().referrerInfo = null;
                }
            }
            params = jsonObject.toString();
        } catch (JSONException e) {
            FinAppTrace.e(TAG, "onDomContentLoaded assembly params exception!");
            params = "{}";
        }
        eventListener.putIntValue("onAppRoute", params, id);
    }

    /**
     * The threshold is a sixth of this view's width. At a width of 1080 it is 180 px, so a 150 px
     * swipe springs back while a 200 px swipe navigates back.
     */
    @Override
    public void onSwipe(float distance) {
        if (distance < getWidth() / 6.0f) {//以左边距为0点，位移距离小于屏幕宽度的1/6，回弹至还没有滑动之前的页面
            scrollTo(0, 0);
        } else {//回退
            //返回上一级
            disableLayoutTransition();
            navigationBar.goBack(getContext());
        }
    }

    /**
     * Called on an orientation change to re-style the more menu and re-measure the tab widths.
     */
    public void updateBarStyle(int orientation) {
        updateMoreMenuStyle(orientation);
        selectTab(orientation);
    }

    /**
     * Results go only to the embedded HTML layer; the page web view does not receive them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webViewContainer == null) {
            return;
        }
        webViewContainer.onActivityResult(requestCode, resultCode, data);
    }

    public void updateTabItem(int position, String tabItem) {
        if (tabBar == null) {
            return;
        }
        tabBar.setTabBadge(position, tabItem);
    }

    /**
     * Tab bar clicks arrive here and switch with openType "switchTab".
     */
    @Override
    public void onSwitchTab(String pagePath) {
        switchTab(pagePath, "switchTab");
    }

    @Override
    public void logEvent(String event, String params) {
    }

    /**
     * Runs in the embedded HTML layer, not the page web view. params and viewId are inserted raw,
     * and the script result comes back through resultCallback.
     */
    public void callWebSubscribeHandler(String event, String params, int viewId, ValueCallback<String> resultCallback) {
        if (webViewContainer != null) {
            FinAppTrace.d(TAG, String.format("page webSubscribeCallBackHandler('%s',%s,%s)", event, params, viewId));
            String js = String.format("javascript:FinChatJSBridge.webSubscribeCallBackHandler('%s',%s,%s)", event, params, viewId);
            webViewContainer.evaluateJavascript(js, resultCallback);
        }
    }

    @Override
    public void logEventDetail(String event, String params, String callbackIds) {
    }

    /**
     * 发布订阅消息给 viewIds 中对应的 WebView
     *
     * @param event   消息类型/手势/其它事件等
     * @param params  消息参数
     * @param viewIds webviewId列表，该页面里待发布消息的webview的id列表
     */
    public void publishToViews(String event, String params, int[] viewIds) {
        // Scans every container, visible or hidden, and sends the event to each web view whose id
        // is in viewIds, at most once per view. For example, viewIds [3,5] across views 3, 4 and 5
        // reaches 3 and 5. The log line runs even when viewIds is empty.
        FinAppTrace.d(TAG, String.format("view@%s subscribeHandler('%s',%s)", getWebViewId(), event, params));
        if (null == viewIds || viewIds.length == 0) {
            return;
        }
        int count = webLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webLayout.getChildAt(i);
            FinPageWebView webView = getWebView(swipeRefreshLayout);
            for (int viewId : viewIds) {
                if (viewId == webView.getViewId()) {
                    dispatchSubscribe(webView, event, params);
                    break;
                }
            }
        }
    }

    public void showToast(boolean showToast, String arg) {
        toastView.show(showToast, arg);
    }

    @Override
    public boolean canNavigateBack() {
        // Web history inside the embedded page is consumed before the page itself can be left. The
        // home page can only be left so when its close button is hidden.
        boolean pageBack = isHomePage ?
                ((FinAppHomeActivity) getContext()).isNavigationBarCloseButtonHidden() && !canWebGoBack() :
                !canWebGoBack();
        // Leaving requires both the base class's check and this page-level check to allow it.
        return super.canNavigateBack() && pageBack;
    }

    /**
     * Animates the scrollY property of the web view's inner view over duration milliseconds. It
     * does nothing if either view is missing.
     */
    public void animateScrollY(int scrollY, int duration) {
        if (webView == null) {
            return;
        }
        View webRealView = webView.getView();
        if (webRealView == null) {
            return;
        }
        ObjectAnimator.ofInt(webRealView, "scrollY", scrollY).setDuration(duration).start();
    }

    @Override
    public void logError(String event, String params) {
        // Both arguments go into the script unquoted, so event must already be a valid expression;
        // dispatchSubscribe, by contrast, quotes its event.
        evaluateJavascript(String.format("javascript:FinChatJSBridge.invokeCallbackHandler(%s,%s)", event, params));
    }

    @Override
    public void logErrorDetail(String event, String params, String callbackIds) {
    }

    @Override
    public boolean isHomePage() {
        return isHomePage;
    }

    /**
     * Always false while the current page is not a tab page. Otherwise it compares tabPath exactly
     * against each container's tag, with no URI parsing.
     */
    public boolean hasWebViewWithTag(String tabPath) {
        if (!appConfig.isTabPage(pagePath)) {
            return false;
        }
        int count = webLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webLayout.getChildAt(i);
            FinPageWebView webView = getWebView(swipeRefreshLayout);
            Object tag = webView.getTag();
            if (tag != null && TextUtils.equals(tabPath, tag.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * "black" becomes #000000, while "white" or any value not starting with "#" becomes #ffffff.
     * For example, "red" gives white, and a null value is passed to parseColor as is. For any
     * style other than "default" the result is transparent, because the page shows through the
     * bar.
     */
    public int getNavigationBarColor(String pagePath) {
        String frontColor = appConfig.getNavigationBarBackgroundColor(pagePath);
        if ("black".equals(frontColor)) {
            frontColor = "#000000";
        } else if ("white".equals(frontColor) || frontColor != null && !frontColor.startsWith("#")) {
            frontColor = "#ffffff";
        }
        int backgroundColor = ColorUtils.parseColor(frontColor);
        String navigationStyle = getNavigationStyle(pagePath);
        // 非 default 样式时导航栏背景为全透明
        int newBackgroundColor = "default".equals(navigationStyle) ? backgroundColor :
                ContextCompat.getColor(getContext(), android.R.color.transparent);
        return newBackgroundColor;
    }

    /**
     * Applies already-resolved colors directly, bypassing the config lookup.
     */
    public void setNavigationBarColors(int textColor, int backgroundColor) {
        navigationBar.setTitleTextColor(textColor);
        navigationBar.setBackgroundColor(backgroundColor);
    }

    /**
     * The fields are stored at once, but loadPage is posted to run after the current message. A
     * sequence of route calls before it runs therefore loads only the last stored path. If the
     * path is empty or there is no web view, nothing changes.
     */
    public void loadUrl2(String pagePath, String openType) {
        FinAppTrace.d(TAG, String.format("loadUrl(%s, %s) view@%s", pagePath, openType, getWebViewId()));
        // pagePath 为空或 webView 不存在时不执行加载
        if (!TextUtils.isEmpty(pagePath) && webView != null) {
            this.pagePath = pagePath;
            this.openType = openType;
            post(this::reloadPage);
        }
    }

    /**
     * Handles calls from the page script. insertHTMLWebView loads src into the embedded layer,
     * refreshes the bars, turns off pull refresh and republishes the event through the activity.
     * updateHTMLWebView only reloads src. removeHTMLWebView hides the layer and re-lays the bar,
     * which lets a custom style return. Keyboard calls go to the keyboard helper, and any other
     * event is ignored.
     */
    @Override
    public void logWarning(String event, String params, String callbackIds) {
        // JS调用JAVA
        int webViewId = getWebViewId();
        FinAppTrace.d(TAG, String.format("view@%s invoke(), event=%s, params=%s, callbackIds=%s", webViewId, event, params, callbackIds));
        Event e = new Event(event, params, callbackIds);
        JSONObject jsonParam = e.getParam();
        if ("insertHTMLWebView".equals(event)) {
            // optString gives an empty string when src is absent.
            String src = jsonParam.optString("src");
            webViewContainer.loadPage(src);
            updateOrientation(pagePath);
            updateNavigationBar(pagePath);
            setSwipeRefreshLayoutEnable(false);
            ((FinAppHomeActivity) getContext()).publishEvent(event, params, webViewId);
            return;
        } else if ("updateHTMLWebView".equals(event)) {
            String src = jsonParam.optString("src");
            webViewContainer.loadPage(src);
            return;
        } else if ("removeHTMLWebView".equals(event)) {
            if (webViewContainer == null) {
                return;
            }
            webViewContainer.setVisibility(View.GONE);
            setNavigationBarLayout(pagePath);
            return;
        } else if ("showKeyboard".equals(event)) {
            keyboardHelper.showKeyboard(params, callbackIds);
            return;
        } else if ("hideKeyboard".equals(event)) {
            KeyboardUtils.hideKeyboard(getContext());
            return;
        } else if ("updateInput".equals(event)) {
            keyboardHelper.updateInput(params, callbackIds);
            return;
        }
    }

    /**
     * Only the embedded HTML layer's history counts; false when that layer is missing.
     */
    public boolean canWebGoBack() {
        if (webViewContainer == null) {
            return false;
        }
        return webViewContainer.canGoBackInHistory();
    }

    /**
     * 截取WebView保存到Bitmap
     */
    public Bitmap captureSnapshot() {
        FinHTMLWebLayout webViewContainer = this.webViewContainer;
        if (webViewContainer != null && webViewContainer.getVisibility() == View.VISIBLE) {
            return BitmapUtils.captureView(webViewContainer.getWebView(), true);
        }
        return BitmapUtils.captureView(webView, true);
    }

    public void onLaunchHome2(String pagePath) {
        int count = getWebViewId();
        FinAppTrace.d(TAG, String.format("Page route onLaunchHome view@%s onLaunchHome(%s)", count, pagePath));
        // A tab entry page switches tabs, and anything else loads with openType "appLaunch". The
        // first-launch flag is cleared in both cases.
        if (isTabPage(pagePath)) {
            switchTab(pagePath, "switchTab");
        } else {
            // 启动小程序首屏
            loadUrl2(pagePath, "appLaunch");
        }
        appConfig.setFirstLaunch(false);
    }

    public void subscribeWebHandler(String event, String params) {
        dispatchSubscribe(webView, event, params);
    }

    /**
     * Handles events published by the page script. DOMContentLoaded first reports the pending
     * route through notifyAppRoute and then forwards the event as "DOMContentLoaded". Log messages
     * are only traced. A share event is renamed onShareAppMessage, image requests go to
     * PageImageHandler, and everything else, including PAGE_EVENT, is forwarded under its own
     * name.
     */
    @Override
    public void logDebug(String event, String params, String callbackIds) {
        // JS 发事件
        int id = getWebViewId();
        FinAppTrace.d(TAG, String.format("view@%s publish(), event=%s, params=%s, viewIds=%s", id, event, params, callbackIds));
        if ("custom_event_DOMContentLoaded".equals(event)) {
            notifyAppRoute();
            if (eventListener != null) {
                eventListener.putIntValue("DOMContentLoaded", params, id);
            }
            return;
        } else if ("custom_event_H5_LOG_MSG".equals(event)) {
            //webview日志收集
            FinAppTrace.d(params);
            return;
        } else if ("custom_event_PAGE_SHARE".equals(event)) {
            event = "onShareAppMessage";
        } else if ("custom_event_PAGE_EVENT".equals(event)) {

        } else if ("custom_event_getImageBase64".equals(event)) {
            customEventHandler.handleImageRequest(event, params);
            return;
        }
        notifyEvent(event, params);
    }

    public void hideNavigationLoading() {
        navigationBar.hideLoading();
    }

    public void onNavigateTo(String pagePath) {
        FinAppTrace.d(
                TAG,
                String.format(
                    "Page route onNavigateTo view@%s, url:%s",
                    getWebViewId(), pagePath));
        loadUrl2(pagePath, "navigateTo");
    }

    public void hideToast() {
        toastView.hide();
    }

    /**
     * A tab target switches tabs, passing "reLaunch" as the openType, and anything else reloads.
     * The first-launch flag is cleared only when the target is the entry page.
     */
    public void onReLaunch2(String pagePath) {
        int id = getWebViewId();
        FinAppTrace.d(TAG, String.format("Page route onReLaunch view@%s onReLaunch(%s)", id, pagePath));

        if (isTabPage(pagePath)) {
            switchTab(pagePath, "reLaunch");
        } else {
            loadUrl2(pagePath, "reLaunch");
        }
        if (appConfig.isEntryPage(pagePath)) {
            appConfig.setFirstLaunch(false);
        }
    }

    /**
     * The tab bar is hidden before the redirect load.
     */
    public void onRedirectTo(String pagePath) {
        FinAppTrace.d(
                TAG,
                String.format(
                    "Page route onRedirectTo view@%s, url:%s",
                    getWebViewId(), pagePath));
        if (null != tabBar) {
            tabBar.setVisibility(GONE);
        }
        loadUrl2(pagePath, "redirectTo");
    }

    /**
     * Returns the result of the embedded layer's goBackIfPossible, or false when the layer is
     * missing.
     */
    public boolean canWebGoForward() {
        if (webViewContainer == null) {
            return false;
        }
        return webViewContainer.goBackIfPossible();
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public RelativeLayout getButtonContainer() {
        return navigationBar == null ? null : navigationBar.getButtonContainer();
    }

    public String getPagePath() {
        return pagePath;
    }

    public int getTabBarHeight() {
        return tabBar == null ? 0 : tabBar.getHeight();
    }

    /**
     * Returns 0 when there is no web view, and every event sent from this page is then tagged 0.
     */
    public int getWebViewId() {
        if (webView != null) {
            return webView.getViewId();
        } else {
            return 0;
        }
    }

    /**
     * Sets the status bar for the page. "landscape" goes full screen with the bar color, and
     * "portrait" colors the status bar for the default style or makes it transparent otherwise.
     * Any other value, such as "auto", follows the current screen orientation using the same
     * rules. Nothing happens unless the context is a FinAppHomeActivity.
     */
    public void updateOrientation(String pagePath) {
        int navi = getNavigationBarColor(pagePath);
        Context context = getContext();
        if (!(context instanceof FinAppHomeActivity)) {
            return;
        }
        boolean isDefaultStyle = "default".equals(getNavigationStyle(pagePath));
        FinAppHomeActivity activity = (FinAppHomeActivity) context;
        String orientation = appConfig.getPageOrientation(pagePath);
        switch (orientation) {
            case "landscape":
                StatusBarKt.switchToFullScreen(activity, navi);
                break;
            case "portrait":
                if (isDefaultStyle) {
                    StatusBarKt.setStatusBarColor(activity, navi);
                } else {
                    StatusBarKt.setStatusBarTransparent(activity);
                }
                break;
            default:
                int activityOrientation = ContextUtils.getScreenOrientation(activity);
                if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    StatusBarKt.switchToFullScreen(activity, navi);
                } else if (isDefaultStyle) {
                    StatusBarKt.setStatusBarColor(activity, navi);
                } else {
                    StatusBarKt.setStatusBarTransparent(activity);
                }
        }
    }

    /**
     * Tests the current route's path, not the tab that is on screen.
     */
    public boolean isTabPageCurrent() {
        return isTabPage(pagePath);
    }

    /**
     * openType is set before notifyAppRoute so the event reports "navigateBack". pagePath is
     * unchanged, so the route named is this page being returned to.
     */
    public void onNavigateBack() {
        FinAppTrace.d(TAG, String.format("Page route onNavigateBack view@%s", getWebViewId()));
        openType = "navigateBack";
        notifyAppRoute();
        updateOrientation(pagePath);
        setRequestedOrientation(pagePath);
    }

    public void showNavigationLoading() {
        navigationBar.showLoading();
    }

    /**
     * Shows the spinner only when pull refresh is enabled and not already running.
     */
    public void startPullRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Clears the spinner that a pull or startPullRefresh started.
     */
    public void stopPullRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FinAppTrace.d(TAG, String.format("view@%s onAttachedToWindow()", getWebViewId()));

    }

    /**
     * Tears the page down when it leaves the window: it hides the soft keyboard, releases the
     * toast, and detaches then destroys every page web view before clearing both layouts. The
     * keyboard helper is released last.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FinAppTrace.d(TAG, String.format("view@%s onDetachedFromWindow()", getWebViewId()));
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        toastView.release();
        //销毁所有webview
        int count = webLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webLayout.getChildAt(i);
            FinPageWebView webView = getWebView(swipeRefreshLayout);
            swipeRefreshLayout.removeAllViews();
            webView.setTag(null);
            webView.destroy();
        }
        webLayout.removeAllViews();
        removeAllViews();

        keyboardHelper.release();
    }

    /**
     * Parses the color string and applies it to the current page web view only; other tab views
     * keep their color.
     */
    public void setBackgroundColor(String pageBackgroundColor) {
        webView.setBackgroundColor(ColorUtils.parseColor(pageBackgroundColor));
    }

    public void setCoverVisibility(boolean show) {
        if (coverLayout == null) {
            return;
        }
        coverLayout.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Until this is set, notifyEvent and notifyAppRoute drop their events, although notifyAppRoute
     * still hides the cover.
     */
    public void setEventListener(IPageController listener) {
        eventListener = listener;
    }

    /**
     * Resolves the color through getNavigationBarColor, so any style other than "default" gets a
     * transparent bar.
     */
    public void setNavigationBarBackgroundColor(String pagePath) {
        int backgroundColor = getNavigationBarColor(pagePath);
        navigationBar.setBackgroundColor(backgroundColor);
    }

    public void setNavigationBarTitle(String title) {
        FinAppTrace.d(TAG, String.format("setNavigationBarTitle view@%s", getWebViewId()));
        navigationBar.setTitle(title);
    }
}
