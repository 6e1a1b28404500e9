package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

/**
 * Image content whose media sits either in the plain url or in the encrypted file; the accessors
 * below decide which one applies.
 */
public class ImageMessage extends MediaMessage {

    /**
     * the url
     * The url can be set either directly at the event root level or in the "file" dictionary.
     * This url points to either the original image or a downsized version (thumbnail) of it
     * depending on whether "has_original_image"=true is specified in the event root (default: false).
     */
    public String url;

    /**
     * Metadata about the image referred to in url.
     * The presence of this dictionary indicates that there is a downsized version (thumbnail) of the image available at thumbnail_url.
     */
    public ImageInfo info;

    /**
     * has_original_image: Whether the main image is the original image from which the much smaller "thumb" was downsized from.
     * This is useful when the url does not point to the image in original size.
     */
    @SerializedName("has_original_image")
    public boolean hasOriginalImage;

    /**
     * original url
     */
    public String o_url;

    /**
     * This event represents an emote
     */
    @SerializedName("isEmote")
    public boolean isEmote;

    /**
     * Encrypted file information, used instead of url for encrypted media
     */
    public EncryptedFileInfo file;

    public ImageMessage() {
        msgtype = "m.image";
    }

    /**
     * Provides a deep copy of the image message
     * @return a deep copied object.
     */
    public ImageMessage deepCopy() {
        ImageMessage copy = new ImageMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        copy.url = url;
        copy.o_url = o_url;
        if (null != info) copy.info = info.deepCopy();
        if (null != file) copy.file = file.deepCopy();
        copy.hasOriginalImage = hasOriginalImage;
        copy.isEmote = isEmote;

        return copy;
    }

    // When info is set in case of encrypted media this storage, file can be null
    @Override
    public String getMimeType() {
        // The encrypted file's mimetype takes precedence over the one in info. Returns null when
        // neither is set.
        if(file != null) {
            return file.mimetype;
        } else if(info != null) {
            return info.mimetype;
        }
        return null;
    }

    // Original url, falls back to the main url
    @Override
    public String getOUrl() {
        // Falls back to getUrl(), so for encrypted media this returns file.url.
        if (o_url != null) {
            return o_url;
        }
        return getUrl();
    }

    public int getOrientation() {
        // A missing orientation reads as 0.
        if (info != null && info.orientation != null) {
            return info.orientation;
        } else {
            return 0;
        }
    }

    public int getRotation() {
        // A missing rotation reads as Integer.MAX_VALUE instead of 0, so an absent value differs
        // from a real zero rotation.
        if (info != null && info.rotation != null) {
            return info.rotation;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    // when info is set in case of encrypted media this storage, file can be null
    @Override
    public String getThumbnailUrl() {
        if(info != null) {
            // The encrypted thumbnail wins over the plain thumbnailUrl.
            if(info.thumbnail_file != null) {
                return info.thumbnail_file.url;
            } else {
                return info.thumbnailUrl;
            }
        }
        return null;
    }

    @Override
    public String getUrl() {
        // The plain url is checked first, so setUrl must clear it when it stores an encrypted
        // file.
        if(url != null) {
            return url;
        } else if(file != null) {
            return file.url;
        }
        return null;
    }

    @Override
    public void setThumbnailUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        // info must be non-null here, since both branches write into it.
        if(encryptionResult != null) {
            // The result's file info object itself is stored, and its url is overwritten with uri.
            info.thumbnail_file = encryptionResult.mEncryptedFileInfo;
            info.thumbnail_file.url = uri;
            info.thumbnailUrl = null;
        }else {
            info.thumbnailUrl = uri;
        }
    }

    // When info is set in case of encrypted media this storage, encrypted file is set in url, then file must be set as well
    @Override
    public void setUrl(MXEncryptedAttachments.EncryptionResult encryptionResult, String uri) {
        // Clearing url is required: getUrl prefers url and would otherwise hide file.url.
        if(encryptionResult != null) {
            file = encryptionResult.mEncryptedFileInfo;
            file.url = uri;
            url = null;
        } else {
            url = uri;
        }
    }
}
