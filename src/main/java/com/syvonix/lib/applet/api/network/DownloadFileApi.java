/*
 * Exposes the applet call downloadFile and forwards its parameters and callback unchanged to one
 * FileDownloader, built in the constructor from the same context and listener.
 */
package com.syvonix.lib.applet.api.network;

import android.content.Context;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadFileApi extends BaseApi {
    private final FileDownloader downloader;

    private final void downloadFile(JSONObject param, ICallback callback) {
        this.downloader.download(param, callback);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"downloadFile"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Only downloadFile is handled. A matching hash with a different string falls through to
        // default, and every other event also gets onFail.
        switch(event.hashCode()) {
            case 1108651556:
                if (event.equals("downloadFile")) {
                    this.downloadFile(param, callback);
                    return;
                }
            default:
                callback.onFail();
        }
    }

    public DownloadFileApi(@Nullable Context context, @NotNull ApiListener apiListener) {
        super(context);
        Intrinsics.checkParameterIsNotNull(apiListener, "apiListener");
        // super has already received the context, but a null context still aborts construction
        // with a NullPointerException before the downloader exists.
        if (context == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        this.downloader = new FileDownloader(context, apiListener);
    }

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
