/*
 * Unwraps a paged search response into its applet list for searchApplet.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.model.Page;
import com.syvonix.finoapplet.model.Resp;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class SearchAppletsMapper<T, R> implements Function<Resp<Page<Applet>>, List<Applet>> {
    public static final SearchAppletsMapper INSTANCE = new SearchAppletsMapper();

    SearchAppletsMapper() {
    }

    @Override
    @NotNull
    public final List<Applet> apply(@NotNull Resp<Page<Applet>> resp) {
        // Reads data and then list with no null checks, so a response missing either errors the
        // Single instead of emitting an empty list.
        return resp.getData().getList();
    }
}
