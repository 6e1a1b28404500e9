package org.gallarel.androidsdk.crypto.data;

/** One device of a user, as the crypto layer knows it. */
public class MXDeviceInfo {
    public static final int DEVICE_VERIFICATION_UNKNOWN = -1;
    public static final int DEVICE_VERIFICATION_UNVERIFIED = 0;
    public static final int DEVICE_VERIFICATION_VERIFIED = 1;
    public static final int DEVICE_VERIFICATION_BLOCKED = 2;

    public String deviceId;
    public String userId;
    public int mVerified = DEVICE_VERIFICATION_UNKNOWN;

    public MXDeviceInfo(String deviceId, String userId) {
        this.deviceId = deviceId;
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }
}
