/*
 * Unwraps a paged server response into its bare applet list. getAllApplets in AppletServiceImpl
 * applies it through map.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.model.Page;
import com.syvonix.finoapplet.model.Resp;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class AllAppletsMapper<T, R> implements Function<Resp<Page<Applet>>, List<Applet>> {
    public static final AllAppletsMapper INSTANCE = new AllAppletsMapper();

    AllAppletsMapper() {
    }

    @Override
    @NotNull
    public final List<Applet> apply(@NotNull Resp<Page<Applet>> resp) {
        // There are no null checks, so a response without data or list throws here and errors the
        // Single.
        return resp.getData().getList();
    }
}
