/*
 * Starts applets through the SDK's applet API manager, which init fetches once and stores. Every
 * startApp overload goes through that field, so a call before init throws a NullPointerException.
 * The path overload splits an applet path into path and query entries and passes them on as a map.
 */
package com.syvonix.finoapplet.service.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.syvonix.finochat.sdk.IFinAppletManager;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;

import java.util.HashMap;
import java.util.Map;

import kotlin.text.StringsKt;

@Route(path = "/finoapplet/appletManager")
public class FinAppletManagerImpl implements IFinAppletManager {
    private IAppletApiManager appletApiManager;

    @Override
    public void init(Context context) {
        this.appletApiManager = FinAppClient.INSTANCE.getAppletApiManager();
    }

    @Override
    public void startApp(Context context, String appId) {
        this.appletApiManager.startApplet(context, appId);
    }

    @Override
    public void startApp(Context context, String appId, String path) {
        if (path == null) {
            // A null path is treated as empty, which leaves an empty "path" entry and no "query".
            path = "";
        }
        HashMap hashMap = new HashMap();
        // Splits at the first '?': for "pages/home?id=7" the query is "id=7" and the path is
        // "pages/home". Without a '?', the query is empty and left out, and the whole string
        // becomes the path.
        String query = StringsKt.substringAfter(path, "?", "");
        if (!query.isEmpty()) {
            hashMap.put("query", query);
        }
        hashMap.put("path", StringsKt.substringBefore(path, "?", path));
        startApp(context, appId, hashMap);
    }

    @Override
    public void startApp(Context context, String appId, Map<String, String> map) {
        this.appletApiManager.startApplet(context, appId, map);
    }
}
