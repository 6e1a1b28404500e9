package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.JsonElement;

public class TangramMessage extends Message {
    public JsonElement info;

    public TangramMessage() {
        msgtype = "fc.tangram";
    }
}
