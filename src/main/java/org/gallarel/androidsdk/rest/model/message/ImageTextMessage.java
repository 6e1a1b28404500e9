package org.gallarel.androidsdk.rest.model.message;

public class ImageTextMessage extends Message {
    public UrlInfo info;

    public ImageTextMessage() {
        msgtype = "m.image_text";
    }
}
