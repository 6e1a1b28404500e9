package org.gallarel.androidsdk.rest.model;

import com.google.gson.JsonElement;

/** The answer a user gives to a convo message node. */
public class ConvoReplyMessage {
    public String type;
    public String nodeId;
    public String body;
    public JsonElement content;

    public ConvoReplyMessage(String type, String nodeId, String body, JsonElement content) {
        this.type = type;
        this.nodeId = nodeId;
        this.body = body;
        this.content = content;
    }

    public ConvoReplyMessage(String type, String body) {
        this(type, null, body, null);
    }
}
