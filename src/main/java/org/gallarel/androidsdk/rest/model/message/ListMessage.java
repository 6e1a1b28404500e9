package org.gallarel.androidsdk.rest.model.message;

public class ListMessage extends Message {

    /**
     * Metadata about the list
     */
    public ListInfo info;

    public ListMessage() {
        // Tags this content as m.list.
        msgtype = "m.list";
    }

    /**
     * Provides a deep copy of the ListMessage
     * @return a deep copied object.
     */
    public ListMessage deepCopy() {
        ListMessage copy = new ListMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        // A null info stays null in the copy; otherwise it is cloned.
        if (null != info) copy.info = info.deepCopy();

        return copy;
    }
}
