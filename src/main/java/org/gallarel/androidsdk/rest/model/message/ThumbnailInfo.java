package org.gallarel.androidsdk.rest.model.message;

public class ThumbnailInfo {
    public Integer w;
    public Integer h;
    public Long size;
    public String mimetype;

    public ThumbnailInfo deepCopy() {
        ThumbnailInfo copy = new ThumbnailInfo();
        copy.w = w;
        copy.h = h;
        copy.size = size;
        copy.mimetype = mimetype;
        return copy;
    }
}
