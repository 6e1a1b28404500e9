package org.gallarel.androidsdk.rest.model;

import org.gallarel.androidsdk.rest.model.message.Message;

import java.util.List;

/** A conversation-flow ("convo") message: its flow id and version, and the reply it carries. */
public class BaseConvoMessage extends Message {
    public String msgid;
    public String version;
    public boolean hide;
    public ConvoReplyMessage reply;
    /** The users (fcIds) the message is meant for; empty for everyone. */
    public List<String> receivers;
}
