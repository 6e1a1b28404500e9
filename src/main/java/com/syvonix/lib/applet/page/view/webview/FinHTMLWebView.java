/*
 * Web view that loads only network URLs. Any URL the domain checker does not accept as a business
 * URL goes to a bundled notice page, and quick repeats of the same URL are throttled.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.tencent.smtt.sdk.URLUtil;

public class FinHTMLWebView extends SwipeWebView {

    private long lastLoadTime;

    /**
     * Last URL actually loaded. After a blocked URL it holds the notice page path, so the next
     * network URL never counts as a repeat.
     */
    private String url;

    public FinHTMLWebView(Context context) {
        super(context);
    }

    public FinHTMLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A missing domain checker counts as a rejection. lastLoadTime is stamped for both outcomes.
     */
    private void loadAllowedUrl(String u) {
        FinAppDataSource finAppDataSource = FinAppDataSource.INSTANCE;
        DomainChecker domainChecker = finAppDataSource.getDomainChecker();
        if (domainChecker != null && domainChecker.isBusinessUrl(u)) {
            url = u;
        } else {
            url = "file:///android_asset/web/nonBusinessDomain.html";
        }
        lastLoadTime = System.currentTimeMillis();
        loadUrl(url);
    }

    private void loadUrlDelayed(String u) {
         loadAllowedUrl(u);
    }

    /**
     * Example: the same URL requested 120 ms after the last load stops the current load and
     * reloads it after 300 - 120 = 180 ms. A different URL, or a gap of 300 ms or more, loads at
     * once.
     */
    public void loadUrlThrottled(String u) {
        if (!URLUtil.isNetworkUrl(u)) {
            return;
        }

        long time = System.currentTimeMillis() - lastLoadTime;

        if (u.equals(url) && time < 300) {
            stopLoading();
            postDelayed(() -> loadUrlDelayed(u), 300 - time);
        } else {
            loadAllowedUrl(u);
        }
    }

    @Override
    public String getPageName() {
        return "FinHTMLWebView";
    }
}
