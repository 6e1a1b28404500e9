/*
 * An image message that sets its own sticker msgtype and can be built from a StickerJsonMessage by
 * taking over that object's info, url, body and format.
 */
package org.gallarel.androidsdk.rest.model.message;

public class StickerMessage extends ImageMessage {

    public StickerMessage() {
        msgtype = "org.gallarel.android.sdk.sticker";
    }

    public StickerMessage(StickerJsonMessage stickerJsonMessage) {
        // Runs the no-argument constructor first so that the sticker msgtype is set before any
        // field is copied.
        this();
        info = stickerJsonMessage.info;
        url = stickerJsonMessage.url;
        body = stickerJsonMessage.body;
        format = stickerJsonMessage.format;
    }

    @Override
    public StickerMessage deepCopy() {
        StickerMessage copy = new StickerMessage();
        copy.info = info;
        copy.url = url;
        copy.body = body;
        copy.format = format;
        if (null != file) copy.file = file.deepCopy();
        return copy;
    }
}
