package org.gallarel.androidsdk.rest.model.message;

public class ImageTextMessage extends Message {
    public ImageTextInfo info;

    public ImageTextMessage() {
        msgtype = "m.image_text";
    }
}
