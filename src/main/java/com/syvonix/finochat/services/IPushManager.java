package com.syvonix.finochat.services;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Starts and tears down push registration. Both calls require a non-null Context.
 */
public interface IPushManager extends IProvider {

    void initPushService(@NotNull Context context);

    void unregisterPushService(@NotNull Context context);
}
