package com.syvonix.finochat.sdkcore.services;

import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the licence service's native library, which can't be had. It always refuses:
 * the app key is never licensed, no key decodes, no SDK key or digest is given, and every
 * licensed feature is off (a new all-off FinoFeature on each call, so no setter turns one on).
 */
public class FinoLicenseServiceStandIn implements IFinoLicenseService {

    @Override
    public String messageDigest(String source) {
        return null;
    }

    @Override
    public String decodeKey(String tokenStr, int mode) {
        return null;
    }

    @Override
    public String decodeKeyBySMx(String tokenStr, int mode) {
        return null;
    }

    @Override
    public Map<String, String> getSDKKey() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getSDKKeyBySMx() {
        return Collections.emptyMap();
    }

    @Override
    public FinoFeature getFeature() {
        return new FinoFeature(null, null, null, null, null,
                false, false, false, false, false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false, false, false, false, false,
                null, null, null, false, false, false, false, null);
    }

    @Override
    public boolean isLicensed() {
        return false;
    }
}
