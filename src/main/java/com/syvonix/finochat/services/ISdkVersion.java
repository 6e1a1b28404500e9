package com.syvonix.finochat.services;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Provider of the SDK version string, annotated never null.
 */
public interface ISdkVersion extends IProvider {
    @NotNull
    String sdkVersion();
}
