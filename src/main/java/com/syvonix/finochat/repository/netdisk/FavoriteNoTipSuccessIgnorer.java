package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.model.space.FileRsp;

import io.reactivex.functions.Consumer;

final class NetdiskService$favoriteNoTip$2<T> implements Consumer<FileRsp> {

    public static final NetdiskService$favoriteNoTip$2 INSTANCE = new NetdiskService$favoriteNoTip$2<>();

    NetdiskService$favoriteNoTip$2() {
    }

    /**
     * Success is silent. This is the only difference from favorite's handling.
     */
    @Override
    public final void accept(FileRsp rsp) {
    }
}
