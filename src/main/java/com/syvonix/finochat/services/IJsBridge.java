package com.syvonix.finochat.services;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

public interface IJsBridge extends IProvider {
    void inject(@NotNull AppCompatActivity activity, @NotNull com.github.lzyzsd.jsbridge.BridgeWebView iwebView);
}
