/*
 * Turns a deep-link URL into an applet launch. route accepts the URL only if it starts with the
 * router scheme read from the Context's string resources. It strips everything up to '://',
 * requires the rest to match applet/appid/(.*) in full, and takes the app id as the captured text
 * before any '?'. The parsed Uri's query parameters are copied in order into a map and passed with
 * the id to startApplet on the applet API manager. A URL that fails any of these checks is ignored
 * without error.
 */
package com.syvonix.lib.applet.modules.urlrouter;

import android.content.Context;
import android.net.Uri;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class UrlRouter {
    private final Context context;
    /**
     * The pattern must match the whole path after '://'; its group captures everything after
     * applet/appid/, including any query, which route cuts off at the first '?'.
     */
    private final Regex urlPattern = new Regex("applet/appid/(.*)");

    public final void route(@NotNull String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        if (isRouterUrl(url)) {
            // substringAfter returns the whole url when '://' is absent, so such a URL is still
            // tested against the pattern as it stands.
            String path = StringsKt.substringAfter(url, "://", url);
            if (this.urlPattern.matches(path)) {
                String appId = null;
                MatchResult matchResult = this.urlPattern.matchEntire(path);
                if (matchResult != null) {
                    List<String> groupValues = matchResult.getGroupValues();
                    if (groupValues != null) {
                        String group = groupValues.get(1);
                        if (group != null) {
                            // For a path applet/appid/abc?x=1 the group is abc?x=1 and the app id
                            // becomes abc; with no '?' the whole group is kept.
                            appId = StringsKt.substringBefore(group, "?", group);
                        }
                    }
                }
                // An app id that is missing or blank cancels the routing
                boolean invalid = true;
                if (appId != null) {
                    if (!StringsKt.isBlank((CharSequence) appId)) {
                        invalid = false;
                    }
                }
                if (!invalid) {
                    // A LinkedHashMap keeps the order in which Uri reports the parameter names.
                    Map<String, String> linkedHashMap = new LinkedHashMap<>();
                    Uri uri = Uri.parse(url);
                    Intrinsics.checkExpressionValueIsNotNull(uri, "uri");
                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                    if (queryParameterNames != null && queryParameterNames.size() > 0) {
                        for (String key : queryParameterNames) {
                            // For a repeated key getQueryParameter gives only the first value, so
                            // startApplet receives one value per name, and a key with no value
                            // maps to an empty string.
                            String queryParameter = uri.getQueryParameter(key);
                            Intrinsics.checkExpressionValueIsNotNull(key, "key");
                            if (queryParameter == null) {
                                queryParameter = "";
                            }
                            linkedHashMap.put(key, queryParameter);
                        }
                    }
                    FinAppClient.INSTANCE.getAppletApiManager().startApplet(this.context, appId, linkedHashMap);
                }
            }
        }
    }

    private final boolean isRouterUrl(String url) {
        // Prefix check with ignoreCase false, so the scheme must match case exactly.
        return StringsKt.startsWith(url, getRouterScheme(), false);
    }

    private final String getRouterScheme() {
        // The scheme is read from resources on each call rather than stored.
        String string = this.context.getString(R.string.fin_applet_router_url_scheme);
        Intrinsics.checkExpressionValueIsNotNull(string, "context.getString(R.stri\u2026applet_router_url_scheme)");
        return string;
    }

    public UrlRouter(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }
}
