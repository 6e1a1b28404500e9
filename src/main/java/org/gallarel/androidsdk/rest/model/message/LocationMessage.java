package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

/**
 * A location; its map snapshot is the medium (thumbnail_url, or the encrypted thumbnail_file).
 */
public class LocationMessage extends MediaMessage {
    public LocationInfo info;
    public String geo_uri;
    public String thumbnail_url;
    public ThumbnailInfo thumbnail_info;
    public EncryptedFileInfo thumbnail_file;

    public LocationMessage() {
        msgtype = MSGTYPE_LOCATION;
    }

    public LocationMessage deepCopy() {
        LocationMessage copy = new LocationMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        copy.geo_uri = geo_uri;
        copy.thumbnail_url = thumbnail_url;
        if (null != info) copy.info = info.deepCopy();
        if (null != thumbnail_info) copy.thumbnail_info = thumbnail_info.deepCopy();
        if (null != thumbnail_file) copy.thumbnail_file = thumbnail_file.deepCopy();
        return copy;
    }

    @Override
    public String getUrl() {
        return getThumbnailUrl();
    }

    @Override
    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        setThumbnailUrl(encryptionResult, uri);
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnail_url != null ? thumbnail_url : thumbnail_file != null ? thumbnail_file.url : null;
    }

    @Override
    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        if (encryptionResult != null) {
            thumbnail_file = encryptionResult.mEncryptedFileInfo;
            thumbnail_file.url = uri;
            thumbnail_url = null;
        } else {
            thumbnail_url = uri;
        }
    }

    @Override
    public String getMimeType() {
        return thumbnail_info != null ? thumbnail_info.mimetype : "image/jpeg";
    }
}
