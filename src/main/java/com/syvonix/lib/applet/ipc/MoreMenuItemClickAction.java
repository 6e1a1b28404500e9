/*
 * Carries an applet id and a button id to the main thread, where invoking it tells the host
 * handler which registered more-menu button was clicked. The binder posts it with runOnUiThread,
 * which supplies the Context argument.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppClient;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MoreMenuItemClickAction extends Lambda implements Function1 {

    final String appletId;
    final int buttonId;

    MoreMenuItemClickAction(String appletId, int buttonId) {
        super(1);
        this.appletId = appletId;
        this.buttonId = buttonId;
    }

    public final void run(@NotNull Context receiver) {
        FinAppClient.INSTANCE.getAppletHandler$finapplet_release().onRegisteredMoreMenuItemClicked(appletId, buttonId);
    }

    @Override
    public Object invoke(Object o) {
        run((Context) o);
        return Unit.INSTANCE;
    }
}
