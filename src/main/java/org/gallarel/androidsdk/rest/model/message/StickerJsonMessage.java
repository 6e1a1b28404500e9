package org.gallarel.androidsdk.rest.model.message;

/** The wire form of a sticker event's content. */
public class StickerJsonMessage {
    public String url;
    public String body;
    public String format;
    public ImageInfo info;
}
