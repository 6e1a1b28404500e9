package org.gallarel.androidsdk.rest.model.message;

import android.net.Uri;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;

/**
 * A message whose content is a medium (image, video, file, audio, location thumbnail).
 */
public class MediaMessage extends Message {
    public String getUrl() {
        return null;
    }

    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
    }

    public String getOUrl() {
        return getUrl();
    }

    public String getThumbnailUrl() {
        return null;
    }

    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String url) {
    }

    public String getMimeType() {
        return null;
    }

    /** True while the media still points at a local file, not yet uploaded. */
    public boolean isLocalContent() {
        String url = getUrl();
        return url != null && url.startsWith("file://");
    }

    public boolean isThumbnailLocalContent() {
        String url = getThumbnailUrl();
        return url != null && url.startsWith("file://");
    }

    /** The file name the body gives, else the last segment of the URL. */
    public String getFileName() {
        return body != null ? body : getUrl() != null ? Uri.parse(getUrl()).getLastPathSegment() : null;
    }
}
