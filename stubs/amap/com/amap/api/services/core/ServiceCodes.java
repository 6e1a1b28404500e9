// Part of the AMap search SDK stand-in (com.amap.api.services, not on Maven Central): the result
// codes the stand-in gives. 1000 is success; the search service can't be reached from here.
package com.amap.api.services.core;

public final class ServiceCodes {
    public static final int SUCCESS = 1000;
    public static final int NO_SERVICE = 1802;

    private ServiceCodes() {
    }
}
