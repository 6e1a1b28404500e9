package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.crypto.MXEncryptedAttachments;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;

public class AudioMessage extends MediaMessage {
    public AudioInfo info;
    public String url;
    public EncryptedFileInfo file;

    public AudioMessage() {
        msgtype = MSGTYPE_AUDIO;
    }

    public AudioMessage deepCopy() {
        AudioMessage copy = new AudioMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        copy.url = url;
        if (null != info) copy.info = info.deepCopy();
        if (null != file) copy.file = file.deepCopy();
        return copy;
    }

    @Override
    public String getUrl() {
        return url != null ? url : file != null ? file.url : null;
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
    public String getMimeType() {
        return info != null ? info.mimetype : file != null ? file.mimetype : null;
    }
}
