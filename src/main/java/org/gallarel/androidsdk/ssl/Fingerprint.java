package org.gallarel.androidsdk.ssl;

/** A certificate fingerprint a homeserver's certificate may be pinned to. */
public class Fingerprint {
    public enum HashType { SHA1, SHA256 }

    private final byte[] mBytes;
    private final HashType mHashType;

    public Fingerprint(byte[] bytes, HashType hashType) {
        mBytes = bytes;
        mHashType = hashType;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public HashType getType() {
        return mHashType;
    }
}
