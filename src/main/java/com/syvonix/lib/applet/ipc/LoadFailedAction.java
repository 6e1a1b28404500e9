/*
 * Failure path given to FrameworkManager.ensureFramework by openAppletAsync: it reports the launch
 * as failed with the framework-load-failed message, using reportLaunchFailure for the toast and
 * the start-fail event.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.display.NumberUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LoadFailedAction extends Lambda implements Function0 {
    final String appId;
    final String appVersion;
    final Context context;
    final int sequence;
    final boolean grayVersion;

    LoadFailedAction(Context context, String appId, String appVersion, int sequence, boolean grayVersion) {
        super(0);
        this.context = context;
        this.appId = appId;
        this.appVersion = appVersion;
        this.sequence = sequence;
        this.grayVersion = grayVersion;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // A null id or version becomes an empty string, so the event recorder gets non-null
        // values; for example, appVersion null gives "".
        String appIdOrEmpty = this.appId == null ? "" : this.appId;
        String appVersionOrEmpty = this.appVersion != null ? this.appVersion : "";
        // Boxed because NumberUtils.orZero is called with an Integer.
        Integer sequence = this.sequence;
        boolean grayVersion = this.grayVersion;
        String message = this.context.getString(R.string.fin_applet_framework_load_failed);
        Intrinsics.checkExpressionValueIsNotNull(message, "context.getString(R.stri…et_framework_load_failed)");
        FinAppAidlRouter.INSTANCE.reportLaunchFailure(this.context, appIdOrEmpty, appVersionOrEmpty,
                NumberUtils.orZero(sequence).intValue(), grayVersion, message);
    }
}
