/*
 * Success consumer for favoriteNoTip that does nothing, which keeps a successful favorite silent
 * while failures still reach the error handler.
 */
package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.model.space.FileRsp;

import io.reactivex.functions.Consumer;

final class FavoriteNoTipSuccessIgnorer<T> implements Consumer<FileRsp> {

    public static final FavoriteNoTipSuccessIgnorer INSTANCE = new FavoriteNoTipSuccessIgnorer<>();

    FavoriteNoTipSuccessIgnorer() {
    }

    @Override
    public final void accept(FileRsp rsp) {
    }
}
