package com.syvonix.finochat.services;

import androidx.appcompat.app.e;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

public interface IJsBridge extends IProvider {
    void inject(@NotNull e activity, @NotNull m.h.a.a.c iwebView);
}
