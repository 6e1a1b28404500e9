/*
 * Success handler that does nothing with the applet list; addToMyApplets needs only the cache
 * update that getMyApplets performs while mapping.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.finoapplet.finoappletapi.Applet;

import java.util.List;

import io.reactivex.functions.Consumer;

final class CollectAppletsConsumer<T> implements Consumer<List<Applet>> {
    public static final CollectAppletsConsumer INSTANCE = new CollectAppletsConsumer();

    CollectAppletsConsumer() {
    }

    @Override
    public final void accept(List<Applet> list) {
    }
}
