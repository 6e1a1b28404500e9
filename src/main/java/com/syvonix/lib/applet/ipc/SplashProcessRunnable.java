/*
 * Completion step of preloadApplet's wait for a new process: on the main thread it looks the
 * process up again and calls splashToHome, or drops the preload if the wait ended without one.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import io.reactivex.functions.Action;

final class SplashProcessRunnable implements Action {
    private final String appId;
    private final FinAppInfo appInfo;
    private final boolean isUpdate;

    SplashProcessRunnable(String appId, FinAppInfo appInfo, boolean isUpdate) {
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
