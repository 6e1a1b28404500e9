package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class ImageInfo {
    public String mimetype;
    public Integer w;
    public Integer h;
    public Long size;
    public Integer rotation;
    public Integer orientation;
    @SerializedName("thumbnail_info")
    public ThumbnailInfo thumbnailInfo;
    @SerializedName("thumbnail_url")
    public String thumbnailUrl;
    public EncryptedFileInfo thumbnail_file;

    public ImageInfo deepCopy() {
        ImageInfo copy = new ImageInfo();
        copy.mimetype = mimetype;
        copy.w = w;
        copy.h = h;
        copy.size = size;
        copy.rotation = rotation;
        copy.orientation = orientation;
        if (null != thumbnailInfo) copy.thumbnailInfo = thumbnailInfo.deepCopy();
        copy.thumbnailUrl = thumbnailUrl;
        if (null != thumbnail_file) copy.thumbnail_file = thumbnail_file.deepCopy();
        return copy;
    }
}
