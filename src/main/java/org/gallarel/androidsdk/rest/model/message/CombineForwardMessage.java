package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;

/** Several messages forwarded as one: their events travel in events. */
public class CombineForwardMessage extends Message {
    public String title;
    public List<Event> events;
    /** One preview line per forwarded message. */
    public List<String> descriptions;

    public CombineForwardMessage() {
        msgtype = "m.combine_forward";
    }
}
