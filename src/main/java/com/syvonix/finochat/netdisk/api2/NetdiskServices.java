/*
 * Creates Retrofit implementations of NetdiskApi and SharedDiskApi from whatever
 * RetrofitUtil.retrofit() returns; each call runs create again.
 */
package com.syvonix.finochat.netdisk.api2;

import com.syvonix.finochat.rest.RetrofitUtil;

import org.jetbrains.annotations.NotNull;

public final class NetdiskServices {

    @NotNull
    public static final NetdiskApi createNetdiskApi() {
        return RetrofitUtil.retrofit().create(NetdiskApi.class);
    }

    @NotNull
    public static final SharedDiskApi createSharedDiskApi() {
        return RetrofitUtil.retrofit().create(SharedDiskApi.class);
    }
}
