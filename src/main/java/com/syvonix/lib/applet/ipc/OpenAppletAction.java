/*
 * Launch step used by openAppletAsync. It picks the home activity slot from the process pool,
 * packs config and app info as JSON plus the new-version and hot-start flags into the intent, and
 * starts it with the transition animation. An existing process with a readable suffix reuses its
 * slot; otherwise the pool supplies the next slot.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.anim.AnimKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.display.ContextUtils;
import com.syvonix.lib.applet.display.IntentUtils;
import com.syvonix.lib.applet.utils.ProcessUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class OpenAppletAction extends Lambda implements Function0 {
    final String appId;
    final Context context;
    final FinAppInfo appInfo;
    final boolean openNewVersion;

    OpenAppletAction(String appId, Context context, boolean openNewVersion, FinAppInfo appInfo) {
        super(0);
        this.appId = appId;
        this.context = context;
        this.openNewVersion = openNewVersion;
        this.appInfo = appInfo;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        FinAppProcessPool processPool = FinAppProcessPool.INSTANCE;
        FinAppProcess finAppProcess = processPool.getFinAppProcess(this.appId);
        String activityName;
        if (finAppProcess != null) {
            String processSuffix = ProcessUtils.getProcessSuffix(this.context, finAppProcess.getProcessId());
            CharSequence charSequence;
            if (processSuffix != null) {
                charSequence = processSuffix;
            } else {
                charSequence = "";
            }

            // A null suffix is treated as empty, so only a non-empty suffix reuses the process's
            // slot. Example: a suffix ending in 4 selects home activity 4, and a non-digit last
            // character makes Integer.parseInt throw.
            if (!(charSequence.length() == 0)) {
                // the last character of the process name is the index of its activity
                activityName = processPool.getAppHomeActivityName(Integer.parseInt(String.valueOf(processSuffix.charAt(processSuffix.length() - 1))));
            } else {
                activityName = processPool.nextAppHomeActivityName();
            }
        } else {
            // No process for this app: take the next home activity from the pool.
            activityName = processPool.nextAppHomeActivityName();
        }

        boolean isHotStart;
        // Hot start only when a process exists and no new version is requested: a process with
        // openNewVersion false gives true, and openNewVersion true gives false. This does not
        // depend on whether the suffix was readable.
        if (finAppProcess == null) {
            isHotStart = false;
        } else {
            isHotStart = this.openNewVersion ^ true;
        }

        // Extras: finAppConfig and finAppInfo as JSON strings from the shared Gson, plus
        // isOpenNewVersionApp and isHotStart as booleans.
        Intent intent = (new Intent()).setClassName(this.context, activityName).putExtra("finAppConfig", FinAppAidlRouter.INSTANCE.getGson().toJson(FinAppClient.INSTANCE.getFinAppConfig$finapplet_release())).putExtra("finAppInfo", FinAppAidlRouter.INSTANCE.getGson().toJson(this.appInfo)).putExtra("isOpenNewVersionApp", this.openNewVersion).putExtra("isHotStart", isHotStart);
        Intrinsics.checkExpressionValueIsNotNull(intent, "Intent().setClassName(co…IS_HOT_START, isHotStart)");
        // The intent is made single-task first, then flag value 32768 goes through addFlagsIf with
        // NotNewVersionAction, whose condition is true only for a cold start.
        intent = IntentUtils.addFlagsIf(IntentUtils.singleTask(intent), 32768, new NotNewVersionAction(isHotStart));
        IntentUtils.startBy(intent, this.context);
        ContextUtils.overridePendingTransition(this.context, AnimKt.getActivityTransitionAnim().getEnterAnim(), AnimKt.getActivityTransitionAnim().getExitAnim());
    }
}
