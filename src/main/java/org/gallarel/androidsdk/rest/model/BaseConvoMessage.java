package org.gallarel.androidsdk.rest.model;

import org.gallarel.androidsdk.rest.model.message.Message;

/** A conversation-flow ("convo") message: its flow id and version, and the reply it carries. */
public class BaseConvoMessage extends Message {
    public String msgid;
    public String version;
    public boolean hide;
    public ConvoReplyMessage reply;
}
