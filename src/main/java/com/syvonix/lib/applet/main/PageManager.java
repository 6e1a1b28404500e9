package com.syvonix.lib.applet.main;

import android.widget.FrameLayout;

import com.syvonix.lib.applet.api.WebApisManager;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.IPageController;
import com.syvonix.lib.applet.page.PageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The applet's page stack on its home screen: the entry page at the bottom, each navigateTo a new
 * page on top (at most ten), navigateBack taking pages off; each page's events go to the service
 * layer.
 */
public class PageManager {

    private static final int MAX_PAGES = 10;

    private final FinAppHomeActivity activity;
    private final FrameLayout container;
    private final AppConfig appConfig;
    private final WebApisManager apis;
    private final IPageController eventListener;
    private final List<PageView> pages = new ArrayList<>();

    public PageManager(FinAppHomeActivity activity, FrameLayout container, AppConfig appConfig,
                       WebApisManager apis, IPageController eventListener) {
        this.activity = activity;
        this.container = container;
        this.appConfig = appConfig;
        this.apis = apis;
        this.eventListener = eventListener;
    }

    public List<PageView> getPages() {
        return pages;
    }

    public PageView getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    private PageView push(String pagePath, boolean isHomePage) {
        PageView page = new PageView(activity, pagePath, appConfig, isHomePage, apis);
        page.setEventListener(eventListener);
        container.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        pages.add(page);
        return page;
    }

    private void clear() {
        for (PageView page : pages) {
            container.removeView(page);
        }
        pages.clear();
    }

    public void launchHome(String pagePath) {
        clear();
        push(pagePath, true).onLaunchHome2(pagePath);
    }

    public boolean navigateTo(String pagePath) {
        if (pagePath.isEmpty() || pages.size() >= MAX_PAGES || appConfig.isTabPage(pagePath)) {
            return false;
        }
        push(pagePath, false).onNavigateTo(pagePath);
        return true;
    }

    public boolean redirectTo(String pagePath) {
        PageView top = getTopPage();
        if (pagePath.isEmpty() || top == null || appConfig.isTabPage(pagePath)) {
            return false;
        }
        top.onRedirectTo(pagePath);
        return true;
    }

    /** A tab page: the pages above the bottom one go, and the bottom one shows the tab. */
    public boolean switchTab(String pagePath) {
        if (!appConfig.isTabPage(pagePath) || pages.isEmpty()) {
            return false;
        }
        while (pages.size() > 1) {
            container.removeView(pages.remove(pages.size() - 1));
        }
        PageView bottom = pages.get(0);
        if (bottom.isTabPageCurrent()) {
            bottom.onSwitchTab(pagePath);
        } else {
            launchHome(pagePath);
        }
        return true;
    }

    public boolean reLaunch(String pagePath) {
        if (pagePath.isEmpty()) {
            return false;
        }
        clear();
        push(pagePath, appConfig.isEntryPage(pagePath)).onReLaunch2(pagePath);
        return true;
    }

    /** Goes back in the top page's web page, else takes delta pages off (keeping the bottom one). */
    public boolean navigateBack(int delta) {
        PageView top = getTopPage();
        if (top == null) {
            return false;
        }
        if (top.canWebGoForward()) {
            return true;
        }
        if (pages.size() < 2) {
            return false;
        }
        for (int i = 0; i < Math.max(delta, 1) && pages.size() > 1; i++) {
            container.removeView(pages.remove(pages.size() - 1));
        }
        getTopPage().onNavigateBack();
        return true;
    }

    public void publish(String event, String params, int[] viewIds) {
        for (PageView page : pages) {
            page.publishToViews(event, params, viewIds);
        }
    }
}
