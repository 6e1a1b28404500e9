package org.gallarel.androidsdk.rest.model.crypto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A JSON web key (AES-CTR, 256 bits). */
public class EncryptedFileKey implements Serializable {
    public String alg;
    public Boolean ext;
    public List<String> key_ops;
    public String kty;
    public String k;

    public EncryptedFileKey deepCopy() {
        EncryptedFileKey copy = new EncryptedFileKey();
        copy.alg = alg;
        copy.ext = ext;
        if (null != key_ops) copy.key_ops = new ArrayList<>(key_ops);
        copy.kty = kty;
        copy.k = k;
        return copy;
    }
}
