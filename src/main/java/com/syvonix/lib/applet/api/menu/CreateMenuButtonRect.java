package com.syvonix.lib.applet.api.menu;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MenuButtonApi$menuHandler$2 extends Lambda<MenuButtonRect> implements Function0<MenuButtonRect> {
    final Activity activity;

    MenuButtonApi$menuHandler$2(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    @NotNull
    public final MenuButtonRect invoke() {
        return new MenuButtonRect(activity);
    }
}
