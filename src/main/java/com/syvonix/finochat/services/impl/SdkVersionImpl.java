/*
 * Registered with ARouter under the given path as the ISdkVersion service; it needs no setup, as
 * init is empty, and reports one constant version string.
 */
package com.syvonix.finochat.services.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.syvonix.finochat.services.ISdkVersion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/finchat/sdkVersion")
public final class SdkVersionImpl implements ISdkVersion {

    @Override
    public void init(@Nullable Context context) {
    }

    @NotNull
    @Override
    public String sdkVersion() {
        return "4.0.3-swan-2652";
    }
}
