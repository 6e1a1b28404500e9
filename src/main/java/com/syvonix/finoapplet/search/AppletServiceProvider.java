/*
 * Defines a zero-argument function that looks up the AppletService implementation through ARouter
 * on every invoke. AppletViewModel wraps its single INSTANCE in a Kotlin lazy, so the lookup runs
 * once, on first use.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.finoappletapi.AppletService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppletServiceProvider extends Lambda<AppletService> implements Function0<AppletService> {
    public static final AppletServiceProvider INSTANCE = new AppletServiceProvider();

    AppletServiceProvider() {
        super(0);
    }

    @Override
    public final AppletService invoke() {
        return com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(AppletService.class);
    }
}
