/*
 * Answers the web-page request getNonBusinessDomainHtmlParams with a JSON object describing the
 * running applet: its display name, its avatar and the business domain URL. invoke routes only
 * that one event to getHtmlParams. getHtmlParams reads the activity's app info and the shared
 * domain checker from FinAppDataSource, then reports once through the callback.
 */
package com.syvonix.lib.applet.api.navigation;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * 非业务域名的web页面请求这个api，接口返回小程序名称、头像和业务域名等参数信息
 */

public final class HtmlParamsApi extends BaseApi {
    /**
     * Host activity whose app info supplies the name and avatar; getHtmlParams reads it again on
     * each call, so changes to the app info show up in later answers.
     */
    private final FinAppHomeActivity activity;

    static {
        new Companion(null);
    }

    public HtmlParamsApi(@NotNull FinAppHomeActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"getNonBusinessDomainHtmlParams"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        int hashCode = event.hashCode();
        // The hash comparison is only a quick filter and equals decides the match; any other event
        // is ignored and gets no callback at all.
        if (hashCode == -55362676 && event.equals("getNonBusinessDomainHtmlParams")) {
            getHtmlParams(callback);
        }
    }

    private final void getHtmlParams(ICallback callback) {
        JSONObject result = new JSONObject();
        try {
            FinAppInfo info = this.activity.getAppInfo();
            String appName = info.getAppTitle();
            // 没有标题时用appId作为名称
            if (appName == null || StringsKt.isBlank((CharSequence) appName)) {
                // A title made only of spaces, such as "  ", also counts as blank here and is
                // replaced.
                appName = info.getAppId();
            }
            result.put("appName", appName);
            result.put("appAvatar", info.getAppAvatar());
            DomainChecker domainChecker = FinAppDataSource.INSTANCE.getDomainChecker();
            // When no domain checker is set, url is put as null, and JSONObject.put with a null
            // value removes the key, so the page then gets no url field.
            result.put("url", domainChecker != null ? domainChecker.getDomain("business") : null);
            callback.onSuccess(result);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
