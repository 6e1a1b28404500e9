package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

/**
 * Video content; like an image, its media lives either in url or in the encrypted file.
 */
public class VideoMessage extends MediaMessage {

    /**
     * the video url
     * The url can be set either in this attribute or in the "file" dictionary.
     */
    public String url;

    /**
     * Metadata about the file referred in url
     */
    public VideoInfo info;

    /**
     * Encrypted file information, used instead of url for encrypted media
     */
    public EncryptedFileInfo file;

    public VideoMessage() {
        msgtype = "m.video";
    }

    /**
     * Provides a deep copy of the VideoMessage
     * @return a deep copied object.
     */
    public VideoMessage deepCopy() {
        VideoMessage copy = new VideoMessage();
        copy.url = url;
        copy.msgtype = msgtype;
        copy.body = body;
        if (null != info) copy.info = info.deepCopy();
        if (null != file) copy.file = file.deepCopy();

        return copy;
    }

    // when info is set in case of encrypted media this storage, file can be null
    @Override
    public String getMimeType() {
        // Unlike ImageMessage, the mimetype is read only from info, even for encrypted media.
        return (null != info) ? info.mimetype : null;
    }

    // when info is set in case of encrypted media this storage, file can be null
    @Override
    public String getThumbnailUrl() {
        // The plain thumbnail_url wins over thumbnail_file here, the reverse of the ImageMessage
        // order.
        if (null != info && null != info.thumbnail_url) {
            return info.thumbnail_url;
        } else if (null != info && null != info.thumbnail_file) {
            return info.thumbnail_file.url;
        } else {
            return null;
        }
    }

    @Override
    public String getUrl() {
        if(url != null) {
            return url;
        } else if(file != null) {
            return file.url;
        }
        return null;
    }

    @Override
    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        // info must be non-null. thumbnail_url is cleared because getThumbnailUrl would return it
        // ahead of thumbnail_file.
        if(encryptionResult != null) {
            info.thumbnail_file = encryptionResult.mEncryptedFileInfo;
            info.thumbnail_file.url = uri;
            info.thumbnail_url = null;
        }else {
            info.thumbnail_url = uri;
        }
    }

    // When info is set in case of encrypted media this storage, encrypted file is set in url, then file must be set as well
    @Override
    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        // url is cleared so that getUrl falls through to file.url.
        if(encryptionResult != null) {
            file = encryptionResult.mEncryptedFileInfo;
            file.url = uri;
            url = null;
        } else {
            url = uri;
        }
    }
}
