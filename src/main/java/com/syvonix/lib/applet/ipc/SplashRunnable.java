/*
 * Completion step of preloadApplet's wait for a running process to reach splash: it calls
 * splashToHome if the process still exists, whether or not the splash state was reached before the
 * 50 ticks ran out.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import io.reactivex.functions.Action;

final class SplashRunnable implements Action {
    private final String appId;
    private final FinAppInfo appInfo;
    private final boolean isUpdate;

    SplashRunnable(String appId, FinAppInfo appInfo, boolean isUpdate) {
        this.appId = appId;
        this.appInfo = appInfo;
        this.isUpdate = isUpdate;
    }

    @Override
    public final void run() {
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(this.appId);
        if (finAppProcess != null) {
            FinAppAidlRouter.INSTANCE.splashToHome(finAppProcess, this.appInfo, this.isUpdate);
        }
    }
}
