/*
 * Unwraps a paged getMyApplets response and, as a side effect, stores the list as the AppletHelper
 * cache that isMyApplet and RemoveAppletConsumer read.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.model.Page;
import com.syvonix.finoapplet.model.Resp;
import com.syvonix.finoapplet.ui.AppletHelper;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class MyAppletsCacheMapper<T, R> implements Function<Resp<Page<Applet>>, List<Applet>> {
    public static final MyAppletsCacheMapper INSTANCE = new MyAppletsCacheMapper();

    MyAppletsCacheMapper() {
    }

    @Override
    @NotNull
    public final List<Applet> apply(@NotNull Resp<Page<Applet>> resp) {
        // The cache is written before the list is returned, so it updates even if the emission is
        // ignored; a response without data throws before the cache changes.
        AppletHelper.setApplets(resp.getData().getList());
        return resp.getData().getList();
    }
}
