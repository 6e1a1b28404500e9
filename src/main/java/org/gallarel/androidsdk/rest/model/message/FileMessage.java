package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class FileMessage extends MediaMessage {
    public FileInfo info;
    public String url;
    /** The original's URL, when url points at a copy. */
    public String o_url;
    public EncryptedFileInfo file;
    public boolean hasOriginalImage;

    public FileMessage() {
        msgtype = MSGTYPE_FILE;
    }

    public FileMessage deepCopy() {
        FileMessage copy = new FileMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        copy.url = url;
        copy.o_url = o_url;
        copy.extra = extra;
        copy.hasOriginalImage = hasOriginalImage;
        if (null != info) copy.info = info.deepCopy();
        if (null != file) copy.file = file.deepCopy();
        return copy;
    }

    @Override
    public String getUrl() {
        return url != null ? url : file != null ? file.url : null;
    }

    @Override
    public String getOUrl() {
        return o_url != null ? o_url : getUrl();
    }

    @Override
    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        if (encryptionResult != null) {
            file = encryptionResult.mEncryptedFileInfo;
            file.url = uri;
            url = null;
        } else {
            url = uri;
        }
    }

    @Override
    public String getThumbnailUrl() {
        if (info == null) return null;
        return info.thumbnail_file != null ? info.thumbnail_file.url : info.thumbnail_url;
    }

    @Override
    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        if (encryptionResult != null) {
            info.thumbnail_file = encryptionResult.mEncryptedFileInfo;
            info.thumbnail_file.url = uri;
            info.thumbnail_url = null;
        } else {
            info.thumbnail_url = uri;
        }
    }

    @Override
    public String getMimeType() {
        return info != null ? info.mimetype : file != null ? file.mimetype : null;
    }
}
