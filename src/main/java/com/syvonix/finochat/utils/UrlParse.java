package com.syvonix.finochat.utils;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reads a link's query. */
public final class UrlParse {

    private UrlParse() {
    }

    /** The decoded query parameters of [url] in their order; a repeated name keeps its first value. */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            params.put(name, value == null ? "" : value);
        }
        return params;
    }
}
