// Stand-in for the Weibo share SDK 4.x (com.sina.weibo.sdk), which no registry serves (Central
// has only 11.x, another API): Weibo is never installed here, so nothing is shared.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    /** There is no Weibo app to hand the message to, so it goes nowhere. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /** Any result that reaches here is a failed share: no share can have been made. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback != null) callback.onWbShareFail();
    }
}
