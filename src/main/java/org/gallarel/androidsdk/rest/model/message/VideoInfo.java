package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class VideoInfo {
    public Integer h;
    public Integer w;
    public String mimetype;
    public Long duration;
    public Long size;
    public String thumbnail_url;
    public ThumbnailInfo thumbnail_info;
    public EncryptedFileInfo thumbnail_file;

    public VideoInfo deepCopy() {
        VideoInfo copy = new VideoInfo();
        copy.h = h;
        copy.w = w;
        copy.mimetype = mimetype;
        copy.duration = duration;
        copy.size = size;
        copy.thumbnail_url = thumbnail_url;
        if (null != thumbnail_info) copy.thumbnail_info = thumbnail_info.deepCopy();
        if (null != thumbnail_file) copy.thumbnail_file = thumbnail_file.deepCopy();
        return copy;
    }
}
