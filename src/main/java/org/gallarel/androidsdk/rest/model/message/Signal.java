package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.JsonElement;

/** A marked span of a text message's body (an @mention, a #room...): [start, end] with its context. */
public class Signal {
    public String type;
    public JsonElement val;
    public int start;
    public int end;

    public Signal(String type, JsonElement context, int start, int end) {
        this.type = type;
        this.val = context;
        this.start = start;
        this.end = end;
    }
}
