package org.gallarel.androidsdk.rest.model.crypto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Where an encrypted attachment lives and the key, iv and hashes to decrypt it. */
public class EncryptedFileInfo implements Serializable {
    public String url;
    public String mimetype;
    public EncryptedFileKey key;
    public String iv;
    public Map<String, String> hashes;
    public String v;

    public EncryptedFileInfo deepCopy() {
        EncryptedFileInfo copy = new EncryptedFileInfo();
        copy.url = url;
        copy.mimetype = mimetype;
        if (null != key) copy.key = key.deepCopy();
        copy.iv = iv;
        if (null != hashes) copy.hashes = new HashMap<>(hashes);
        copy.v = v;
        return copy;
    }
}
