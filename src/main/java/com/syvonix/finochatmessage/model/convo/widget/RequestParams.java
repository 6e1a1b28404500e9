package com.syvonix.finochatmessage.model.convo.widget;

import com.google.gson.JsonElement;

/**
 * Calls url with method (GET by default) and data as a JSON body.
 */
public class RequestParams extends ButtonParams {
    public String url;
    public String method;
    public JsonElement data;
}
