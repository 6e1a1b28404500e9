/*
 * Builds absolute net-disk URLs by appending fixed relative paths to RetrofitUtil.apiHost() with
 * no separator added, so the host string has to supply the trailing slash itself. URLS exposes the
 * single Urls instance. fileUrl and downloadUrl$default both route into downloadUrl, which is the
 * only method that adds query parameters.
 */
package com.syvonix.finochat.finosearch.api;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.rest.RetrofitUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public interface NetdiskApiUrls {
    /**
     * Shared entry point: callers go through NetdiskApiUrls.URLS because the Urls constructor is
     * private.
     */
    Urls URLS = Urls.instance;

    final class Urls {

        static final Urls instance = new Urls();

        private Urls() {
        }

        @NotNull
        public final String thumbnailUrl(@NotNull String netdiskID) {
            Intrinsics.checkParameterIsNotNull(netdiskID, "netdiskID");
            String host = RetrofitUtil.apiHost();
            // String.format puts the id into %s, and the size is always 200 by 200. For id abc the
            // suffix is netdisk/thumbnail/abc?width=200&height=200.
            String path = String.format("netdisk/thumbnail/%s?width=200&height=200", Arrays.copyOf(new Object[]{netdiskID}, 1));
            Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(this, *args)");
            return host + path;
        }

        /** A media file (e.g. a video's thumbnail) of the net disk by its id. */
        @NotNull
        public final String mediaUrl(@NotNull String netdiskID) {
            return RetrofitUtil.apiHost() + "netdisk/download/" + netdiskID;
        }

        /** The file itself, with no password or token. */
        @NotNull
        public final String fileUrl(@NotNull String netdiskID) {
            return downloadUrl(netdiskID, null, null);
        }

        /**
         * Puts password and then jwt into a LinkedHashMap, so insertion order is kept, skipping
         * each one that is null or only whitespace. It then appends
         * StringExtKt.toRequestParams(params) to the download path.
         */
        @NotNull
        public final String downloadUrl(@NotNull String netdiskID, @Nullable String password, @Nullable String jwt) {
            Intrinsics.checkParameterIsNotNull(netdiskID, "netdiskID");
            Map<String, String> params = new LinkedHashMap<>();
            boolean isBlank = true;
            if (!(password == null || StringsKt.isBlank(password))) {
                isBlank = false;
            }
            if (!isBlank) {
                params.put("password", password);
            }
            // requestParams is the same map object as params, so the jwt put below still reaches
            // the map handed to toRequestParams.
            Map<String, String> requestParams = params;
            String jwtStr = jwt;
            boolean jwtBlank = jwtStr == null || StringsKt.isBlank(jwtStr);
            if (!jwtBlank) {
                requestParams.put("jwt", jwt);
            }
            // Example: id f1, password pw and a blank jwt leave only password=pw in the map, which
            // becomes the query suffix after netdisk/download/f1.
            return RetrofitUtil.apiHost() + "netdisk/download/" + netdiskID + StringExtKt.toRequestParams(params);
        }

        // Default-arguments helper: bits 2 and 4 of the mask make password and jwt default to null.
        public static String downloadUrl$default(Urls urls, String netdiskID, String password, String jwt, int mask, Object unused) {
            // Example: a mask of 6 sets both bits, so the call becomes downloadUrl(netdiskID,
            // null, null), the same result as fileUrl.
            if ((mask & 2) != 0) {
                password = null;
            }

            if ((mask & 4) != 0) {
                jwt = null;
            }

            return urls.downloadUrl(netdiskID, password, jwt);
        }
    }
}
