package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.rest.ProxyFor;

import java.util.List;
import java.util.Map;

/**
 * The content of an m.room.message event; msgtype tells the kind, the subclasses add their info.
 */
public class Message {
    public static final String MSGTYPE_TEXT = "m.text";
    public static final String MSGTYPE_EMOTE = "m.emote";
    public static final String MSGTYPE_NOTICE = "m.notice";
    public static final String MSGTYPE_IMAGE = "m.image";
    public static final String MSGTYPE_AUDIO = "m.audio";
    public static final String MSGTYPE_VIDEO = "m.video";
    public static final String MSGTYPE_LOCATION = "m.location";
    public static final String MSGTYPE_FILE = "m.file";

    public String msgtype;
    public String body;
    public String format;
    public String formatted_body;
    /** Free extra fields the app adds (to, roomType, stopBot...). */
    public Map<String, Object> extra;
    public String orderId;
    public Boolean fullwidth;
    public ProxyFor proxy_for;
    public List<Signal> signals;
    /** The user ids that the message's "@" signals name. */
    public List<String> idlist;
    /** Bit flags the app sets (MessageFlag: e.g. 2, behind the security wall); absent when none is set. */
    public Integer flag;

}
