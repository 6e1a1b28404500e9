/*
 * Declares a network disk service, exposed as an ARouter provider, with one call that returns an
 * RxJava Single.
 */
package com.syvonix.finochat.netdisk.api;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

/**
 * 云盘API
 *
 */
public interface NetDiskApi extends IProvider {
    @NotNull
    Single<? extends Object> getPrivateFiles();

}
