package org.gallarel.androidsdk.rest.model.message;

public class UrlMessage extends Message {

    /**
     * Url info
     */
    public UrlInfo info;

    public UrlMessage() {
        // Tags this content as m.url.
        msgtype = "m.url";
    }

    /**
     * Provides a deep copy of the UrlMessage
     * @return a deep copied object.
     */
    public UrlMessage deepCopy() {
        UrlMessage copy = new UrlMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        // info is cloned only when present; otherwise the copy keeps null.
        if (null != info) copy.info = info.deepCopy();

        return copy;
    }
}
