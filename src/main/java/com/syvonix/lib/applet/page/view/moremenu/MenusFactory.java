/*
 * Zero-argument Kotlin function object whose shared INSTANCE returns a new, empty, mutable
 * ArrayList on every invoke. MoreMenuAdapter uses it to create its menu list lazily.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MenusFactory extends Lambda<List<MoreMenuItem>> implements Function0<List<MoreMenuItem>> {

    public static final MenusFactory INSTANCE = new MenusFactory();

    MenusFactory() {
        super(0);
    }

    @NotNull
    @Override
    public final List<MoreMenuItem> invoke() {
        return new ArrayList();
    }
}
