package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class FileInfo {
    public String mimetype;
    public Long size;
    /** For audio files: the length (ms). */
    public Long duration;
    public String thumbnail_url;
    public ThumbnailInfo thumbnail_info;
    public EncryptedFileInfo thumbnail_file;

    public FileInfo deepCopy() {
        FileInfo copy = new FileInfo();
        copy.mimetype = mimetype;
        copy.size = size;
        copy.duration = duration;
        copy.thumbnail_url = thumbnail_url;
        if (null != thumbnail_info) copy.thumbnail_info = thumbnail_info.deepCopy();
        if (null != thumbnail_file) copy.thumbnail_file = thumbnail_file.deepCopy();
        return copy;
    }
}
