package com.syvonix.finochat.sdkcore.client;

import com.syvonix.finochat.sdkcore.services.FinoLicenseServiceStandIn;

/**
 * Entry point of the SDK core: hands out the licence service. The licence service's native
 * library (behind FinoLicenseServiceImpl) is absent, so the service handed out is the stand-in
 * that refuses every check.
 */
public class FinoChatSDKCoreClient {

    private static volatile FinoChatSDKCoreClient _instance;

    private final IFinoLicenseService licenseService = new FinoLicenseServiceStandIn();

    private FinoChatSDKCoreClient() {
    }

    public static FinoChatSDKCoreClient getInstance() {
        if (_instance == null) {
            synchronized (FinoChatSDKCoreClient.class) {
                if (_instance == null) {
                    _instance = new FinoChatSDKCoreClient();
                }
            }
        }
        return _instance;
    }

    public IFinoLicenseService finoLicenseService() {
        return licenseService;
    }
}
