/*
 * Runs after a successful uncollect and drops the applet from the AppletHelper cache. It copies
 * the cached list, removes every entry whose app id equals the captured appId through the inner
 * predicate, and stores the copy back as the new cache.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.model.Resp;
import com.syvonix.finoapplet.ui.AppletHelper;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RemoveAppletConsumer<T> implements Consumer<Resp<Object>> {
    final String appId;

    RemoveAppletConsumer(String appId) {
        this.appId = appId;
    }

    @Override
    public final void accept(Resp<Object> resp) {
        // Works on a copy, so the list read from AppletHelper is not changed in place; the cache
        // changes only when setApplets stores the copy.
        List<Applet> mutableList = CollectionsKt.toMutableList((Collection<Applet>) AppletHelper.getApplets());
        AppletIdPredicate appletIdPredicate = new AppletIdPredicate();
        CollectionsKt.removeAll(mutableList, appletIdPredicate);
        AppletHelper.setApplets(mutableList);
    }

    final class AppletIdPredicate extends Lambda<Boolean> implements Function1<Applet, Boolean> {
        AppletIdPredicate() {
            super(1);
        }

        @Override
        public Boolean invoke(Applet applet) {
            return matches(applet);
        }

        public final boolean matches(@NotNull Applet applet) {
            // Compares against the outer consumer's appId: for a cache [a, b, a] and appId a, both
            // a entries are removed and [b] remains. Objects.equals also matches two nulls.
            return Objects.equals(applet.getAppId(), RemoveAppletConsumer.this.appId);
        }
    }
}
