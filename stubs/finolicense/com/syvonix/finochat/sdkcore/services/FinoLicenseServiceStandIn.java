package com.syvonix.finochat.sdkcore.services;

import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the licence service's native library, which can't be had. It always refuses:
 * the app key is never licensed, no key decodes, no SDK key or digest is given, and every
 * licensed feature is off (a new all-off FinoFeature on each call, so no setter turns one on).
 * The one hook, handFeatureForTest, is for tests alone: a test that drives a job behind a
 * licence feature hands the feature in its own code. No main code, start or setting calls it,
 * and it never makes the app key licensed.
 */
public class FinoLicenseServiceStandIn implements IFinoLicenseService {

    private volatile FinoFeature testFeature;

    /**
     * Tests only: getFeature returns this feature from now on (null: all off again).
     */
    public void handFeatureForTest(FinoFeature feature) {
        testFeature = feature;
    }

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
        if (testFeature != null) {
            return testFeature;
        }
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
