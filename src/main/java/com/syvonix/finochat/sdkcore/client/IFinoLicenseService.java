package com.syvonix.finochat.sdkcore.client;

import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.Map;

/**
 * The licence service: the app key check, the features it grants and the key and digest helpers
 * the applet runtime signs with.
 */
public interface IFinoLicenseService {

    String messageDigest(String source);

    String decodeKey(String tokenStr, int mode);

    String decodeKeyBySMx(String tokenStr, int mode);

    /**
     * "key" and "secret" of the SDK key.
     */
    Map<String, String> getSDKKey();

    Map<String, String> getSDKKeyBySMx();

    /**
     * The features the licence grants; a flag that is off keeps its job off.
     */
    FinoFeature getFeature();

    /**
     * Whether the app key passed the licence check.
     */
    boolean isLicensed();
}
