/*
 * Watches layout changes on a view and, each time the page on top of the PageManager differs from
 * the last one seen, reports a hide event for the previous page and then a show event for the new
 * one. lastPage is the only state it keeps between calls. Both reports go through the activity's
 * invokeAidlServerApi, and each sends the app id and version, the sequence, the gray flag, the
 * page's web view id and path, and the current time in milliseconds. A null app id or version is
 * replaced with an empty string.
 */
package com.syvonix.lib.applet.page;

import android.os.RemoteException;
import android.view.View;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.PageManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PageChangeListener implements View.OnLayoutChangeListener {
    private final FinAppHomeActivity activity;
    private final PageManager pageManager;

    private PageView lastPage;
    private static final String TAG = "OnPageChangeListener";

    public PageChangeListener(@NotNull FinAppHomeActivity activity, @NotNull PageManager pageManager) {
        this.activity = activity;
        this.pageManager = pageManager;
    }

    private void onPageHide(final PageView page) {
        FinAppTrace.d(TAG, "onPageHide pageId : " + page.getWebViewId() + " & pagePath : " + page.getPagePath());
        // The name string is handed to invokeAidlServerApi together with a callback; the callback
        // receives the server and makes the remote call, here through resumeTask.
        activity.invokeAidlServerApi("recordPageHideEvent",
            new Function1<FinAppAidlServer, Void>() {
                @Nullable
                @Override
                public Void invoke(@NotNull FinAppAidlServer invokeAidlApi) {
                    try {
                        FinAppInfo finAppInfo = activity.getAppInfo();
                        String appId = finAppInfo.getAppId();
                        String appVersion = finAppInfo.getAppVersion();
                        // The page's web view id is sent as a string, and the timestamp is taken
                        // when the callback runs rather than when the layout changed.
                        invokeAidlApi.resumeTask(
                            appId != null ? appId : "",
                            appVersion != null ? appVersion : "",
                            NumberUtils.orZero(finAppInfo.getSequence()),
                            finAppInfo.isGrayVersion(),
                            String.valueOf(page.getWebViewId()),
                            page.getPagePath(),
                            System.currentTimeMillis());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
    }

    /**
     * Two pages are the same only when both are non-null, their paths are equal (null-safe via
     * Intrinsics.areEqual) and their web view ids match; for example two pages with one path but
     * ids 3 and 4 count as different.
     */
    private boolean isSamePage(PageView page1, PageView page2) {
        if (page1 == null && page2 == null) return false;
        if (page1 == null) return false;
        if (page2 == null) return false;

        return Intrinsics.areEqual(page1.getPagePath(), page2.getPagePath()) && (page1.getWebViewId() == page2.getWebViewId());
    }

    private void onPageShow(final PageView page) {
        FinAppTrace.d(TAG, "onPageShow pageId : " + page.getWebViewId() + " & pagePath : " + page.getPagePath());
        activity.invokeAidlServerApi("recordPageShowEvent",
            new Function1<FinAppAidlServer, Void>() {
                @Nullable
                @Override
                public Void invoke(@NotNull FinAppAidlServer invokeAidlApi) {
                    try {
                        FinAppInfo finAppInfo = activity.getAppInfo();
                        String appId = finAppInfo.getAppId();
                        String appVersion = finAppInfo.getAppVersion();
                        // The show report passes the same argument list as the hide report but
                        // calls startDownload.
                        invokeAidlApi.startDownload(
                            appId != null ? appId : "",
                            appVersion != null ? appVersion : "",
                            NumberUtils.orZero(finAppInfo.getSequence()),
                            finAppInfo.isGrayVersion(),
                            String.valueOf(page.getWebViewId()),
                            page.getPagePath(),
                            System.currentTimeMillis());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
    }

    @Override
    public void onLayoutChange(@Nullable View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        PageView topPage = pageManager.getTopPage();
        // With no top page, lastPage is left unchanged, so the next non-null top page is compared
        // with the page seen before the gap.
        if (topPage == null) {
            FinAppTrace.d(TAG, "onLayoutChange topPage null");
            return;
        }
        FinAppTrace.d(TAG, "onLayoutChange topPage pageId : " + topPage.getWebViewId() + " & pagePath : " + topPage.getPagePath());
        // Layout passes that leave the same page on top are ignored, so resizes and relayouts send
        // no extra events.
        if (isSamePage(lastPage, topPage)) {
            FinAppTrace.d(TAG, "onLayoutChange isSamePage");
            return;
        }
        // On the first change lastPage is null, so only a show event is sent.
        if (lastPage != null) {
            onPageHide(lastPage);
        }
        // lastPage is updated before the show report, so a layout change occurring during the
        // report already compares against the new page.
        lastPage = topPage;
        onPageShow(topPage);
    }

    /**
     * Has only a private constructor and no members, so nothing outside can create or use it.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
