package com.syvonix.finochat.sdkcore.services;

import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;

import java.util.HashMap;
import java.util.Map;

/**
 * Java front for the license service. Digesting, decoding and reading the SDK key are native
 * methods, and this class only adapts their results.
 */
public class FinoLicenseServiceImpl implements IFinoLicenseService {
    private static final String LOG_TAG = FinoLicenseServiceImpl.class.getSimpleName();
    private final String APPKEY_STR = "finochat_appKey";


    /**
     * app key 校验服务器地址
     */
    private final String mAppKeyCheckServer = "https://api.license-vendor.example/api/v1/fdc/sdk/auth/validity";

    private FinoFeature feature = null;

    private boolean appkeyChecker = false;

    @Override
    public native String messageDigest(String source);

    @Override
    public String decodeKey(String tokenStr, int mode) {
        // The mode argument is not passed on, so every mode reaches the same native decode.
        return decode(tokenStr);
    }

    @Override
    public String decodeKeyBySMx(String tokenStr, int mode) {
        // As with decodeKey, mode is ignored here.
        return decodeBySMx(tokenStr);
    }

    private native String decode(String tokenStr);

    private native String decodeBySMx(String tokenStr);

    @Override
    public Map<String, String> getSDKKey() {
        // The native string is split at its first '|': "abc|d|e" gives key "abc" and secret "d|e".
        // With no '|', indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String keyInfo = getSDKKeyInfo();
        Map<String, String> keysMap = new HashMap<>();
        keysMap.put("key", keyInfo.substring(0, keyInfo.indexOf("|")));
        keysMap.put("secret", keyInfo.substring(keyInfo.indexOf("|") + 1));
        return keysMap;
    }

    @Override
    public Map<String, String> getSDKKeyBySMx() {
        // Same "key|secret" split as getSDKKey, on the SMx variant's string.
        String keyInfoBySMx = getSDKKeyInfoBySMx();
        Map<String, String> keysMap = new HashMap<>();
        keysMap.put("key", keyInfoBySMx.substring(0, keyInfoBySMx.indexOf("|")));
        keysMap.put("secret", keyInfoBySMx.substring(keyInfoBySMx.indexOf("|") + 1));
        return keysMap;
    }

    @Override
    public FinoFeature getFeature() {
        return feature;
    }

    @Override
    public boolean isLicensed() {
        return appkeyChecker;
    }

    /**
     * 获取SDK KEY： app key or sdk-key and secret
     */
    public native String getSDKKeyInfo();

    /**
     * 获取SDK KEY： app key or sdk-key and secret
     */
    public native String getSDKKeyInfoBySMx();

    /**
     * Manual entry point that decodes one fixed token on a new thread and prints the result.
     */
    public static void main(String[] args) {
        final FinoLicenseServiceImpl instance = new FinoLicenseServiceImpl();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String decodeStr = instance.decode("yWEJTQjT8jZ2L/jRmQlovQOyIQzjcAqdbjk5QPTtKaBzy5Zp0TtaQPZhZeZXITW5X9lvvMvy5U5o5wVHNo4K1A6vZbemi7Pf2v+rocNn2S4d3yP6rzc82mYwCvUUHYFuAA==");
                System.out.println(decodeStr);
            }
        };
        new Thread(runnable).start();
    }
}
