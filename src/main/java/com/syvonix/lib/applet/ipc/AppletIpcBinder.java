/*
 * Implements the server side of the applet IPC interface, taking calls from applet processes and
 * routing each to a client-side singleton. Process bookkeeping goes to FinAppProcessPool,
 * lifecycle notifications to the applet lifecycle callback, analytics to the SDK event recorder,
 * usage counters to the database, and host handler queries back through IApiCallback. Calls that
 * start applets or handle menu clicks are posted to the main thread of the owning service, which
 * also holds the registered event listeners. A lazily created Gson instance converts start
 * parameters and menu-item lists to and from JSON.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.syvonix.lib.applet.anim.Anim;
import com.syvonix.lib.applet.anim.AnimKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppManager;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.entity.DaoSession;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.db.DbManager;
import com.google.gson.Gson;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AppletIpcBinder extends FinAppAidlServer.Stub {

    /**
     * Gson is built on the first getGson call and reused by every later call on this binder.
     */
    private final Lazy gsonLazy = LazyKt.lazy(GsonFactory.INSTANCE);

    @NotNull public final FinAppAIDLService getService() {
        return service;
    }

    private Gson getGson() {
        return (Gson) gsonLazy.getValue();
    }

    /**
     * Owning service; it is the Context for main-thread posting and the listener registry, and it
     * is passed to startApp and startApplet.
     */
    @NotNull
    private final FinAppAIDLService service;

    public AppletIpcBinder(@NotNull FinAppAIDLService service) {
        super();
        this.service = service;
    }

    @Override
    @NotNull
    public Map<String, Integer> getSettings(boolean switchAnimBetweenHomeAndMinApp) {
        // The configured transition supplies both animation values; when the flag is true its
        // reversed form is used instead, and the two values are returned under the keys enterAnim
        // and exitAnim.
        Anim anim = AnimKt.getActivityTransitionAnim();
        if (switchAnimBetweenHomeAndMinApp) {
            anim = anim.reverse();
        }
        return MapsKt.mapOf(
                TuplesKt.to("enterAnim", anim.getEnterAnim()),
                TuplesKt.to("exitAnim", anim.getExitAnim())
        );
    }

    @Override
    public void setAppInfo(@NotNull FinAppProcess finAppProcess) {
        // Registers the process id, task id, activity name and app id with the pool; saveAppInfo
        // makes the same call.
        FinAppProcessPool.INSTANCE.addApp(finAppProcess.getProcessId(), finAppProcess.getTaskId(), finAppProcess.getActivityName(), finAppProcess.getAppId());
    }

    @Override
    public void registerListener(@NotNull AppEventListener callback) {
        service.registerCallback(callback);
    }

    @Override
    public void closeApp(@NotNull String appId) {
        // Reports the app to the lifecycle callback's onStop; no pool or database state changes
        // here.
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onStop(appId);
    }

    @Override
    public void sendEvent(@NotNull String appId, int index, @Nullable String startParams, @NotNull String fromAppId) {
        // -1 stands for "no index"
        Integer index2 = index == -1 ? null : Integer.valueOf(index);
        // When no manager is available, the start request is dropped without any reply to the
        // caller.
        FinAppManager finAppManager = FinAppClient.INSTANCE.getFinAppManager$finapplet_release();
        if (finAppManager != null) {
            // startParams is parsed from JSON into StartParams; for example index 2 is passed on
            // as Integer 2 together with the caller's fromAppId.
            finAppManager.startApp(
                    service,
                    appId,
                    index2,
                    (FinAppInfo.StartParams) getGson().fromJson(startParams, FinAppInfo.StartParams.class),
                    fromAppId);
        }
    }

    @Override
    public void setIcon(@NotNull String appInfo, @Nullable Bitmap bitmapIcon, @NotNull final IApiCallback callback) throws RemoteException {
        // The caller's IApiCallback is wrapped so the handler's JSON result reaches the remote
        // side as a string; the handler is asked to shareAppMessage with the given app info and
        // bitmap.
        FinAppClient.INSTANCE.getAppletHandler$finapplet_release().shareAppMessage(appInfo, bitmapIcon, new AppletCallbackAdapter(callback));
    }

    @Override
    public void registerCallback(@NotNull String appletId, @NotNull IApiCallback callback) {
        // Replies synchronously: the handler's registered more-menu items for this applet are
        // serialized to JSON and passed to onResult before this method returns.
        callback.onResult(getGson().toJson(FinAppClient.INSTANCE.getAppletHandler$finapplet_release()
                .getRegisteredMoreMenuItems(appletId)));
    }

    @Override
    public void uploadRecord(@NotNull String appletId, @Nullable String appletVersionId, int priority, boolean runningState, long startupTime, @Nullable String openSource, long loadCompletedTime) {
        // Null optional strings become empty strings, so the recorder always receives non-null
        // values.
        String appletVersionId1 = appletVersionId != null ? appletVersionId : "";
        String openSource1 = openSource != null ? openSource : "";
        SdkDependencies.getEventRecorder().recordAppletStart(appletId, appletVersionId1, priority, runningState, startupTime, openSource1, loadCompletedTime);
    }

    @Override
    public void scheduleTask(@NotNull String appletId, @Nullable String appVersionId, int priority, boolean apPackageLoadSuccessful, @Nullable String fromAppId, long time) {
        // A display trace is logged before the start record; the load-completed time is sent as 0
        // and fromAppId is recorded as the open source.
        FinAppTrace.trace(appletId, "display");
        String appletVersionId1 = appVersionId != null ? appVersionId : "";
        String openSource = fromAppId != null ? fromAppId : "";
        SdkDependencies.getEventRecorder().recordAppletStart(appletId, appletVersionId1, priority, apPackageLoadSuccessful, time, openSource, 0L);
    }

    @Override
    public void startDownload(@NotNull String appletId, @Nullable String appVersionId, int priority, boolean apPackageLoadSuccessful, @NotNull String pageId, @NotNull String pagePath, long time) {
        String appletVersionId1 = appVersionId != null ? appVersionId : "";
        // Records a page-show event for the given page id and path, with a null version id mapped
        // to an empty string.
        SdkDependencies.getEventRecorder().recordPageShow(appletId, appletVersionId1, priority, apPackageLoadSuccessful, pageId, pagePath, time);
    }

    @Override
    public void startUpload(@NotNull String appletId, @Nullable String appVersionId, int priority, boolean apPackageLoadSuccessful, @NotNull String eventType, @NotNull String eventName, long time, @Nullable String errorCode) {
        String appletVersionId1 = appVersionId != null ? appVersionId : "";
        // The error code is forwarded as the recorder's extra event data, with null mapped to an
        // empty string.
        String otherEventData = errorCode != null ? errorCode : "";
        SdkDependencies.getEventRecorder().recordApmMonitor(appletId, appletVersionId1, priority, apPackageLoadSuccessful, eventType, eventName, time, otherEventData);
    }

    @Override
    public void reportEvent(@Nullable String appId, @Nullable String eventId, long time) {
        FinAppTrace.trace(appId, eventId, time);
    }

    @Override
    public void sendMessage(@NotNull String appId, @Nullable String params, @NotNull String toAppId) {
        // Only toAppId and params are used; appId is not read, and the router navigates back to
        // the target app with the params.
        FinAppAidlRouter.INSTANCE.navigateBackTo(toAppId, params);
    }

    @Override
    public void unregisterListener(@NotNull AppEventListener callback) {
        service.unregisterCallback(callback);
    }

    @Override
    public void openPage(@NotNull String appId) {
        // Reports the app to the lifecycle callback's onPause.
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onPause(appId);
    }

    @Override
    public void pauseTask(@NotNull String appletId, @Nullable String appVersionId, int priority, boolean startedNormally, @NotNull String desc, long time) {
        String appletVersionId1 = appVersionId != null ? appVersionId : "";
        // Records a sandbox crash with the given description, using the same null-to-empty
        // handling for the version id.
        SdkDependencies.getEventRecorder().recordSandboxCrash(appletId, appletVersionId1, priority, startedNormally, desc, time);
    }

    @Override
    public void resumeTask(@NotNull String appletId, @Nullable String appVersionId, int priority, boolean startedNormally, @NotNull String pageId, @NotNull String pagePath, long time) {
        String appletVersionId1 = appVersionId != null ? appVersionId : "";
        // Records a page-hide event, the counterpart of the page-show record in startDownload.
        SdkDependencies.getEventRecorder().recordPageHide(appletId, appletVersionId1, priority, startedNormally, pageId, pagePath, time);
    }

    @Override
    public void stopApp(@NotNull String appId) {
        // Reports the app to the lifecycle callback's onStart.
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onStart(appId);
    }

    @Override
    public void updateAppInfo(@NotNull FinAppProcess finAppProcess) {
        // Removes from the pool the entry described by the same four fields that addApp received.
        FinAppProcessPool.INSTANCE.removeApp(finAppProcess.getProcessId(), finAppProcess.getTaskId(), finAppProcess.getActivityName(), finAppProcess.getAppId());
    }

    @Override
    public void hideApp(@NotNull String appId) {
        // The pool's current app id is updated before the onResume notification is sent.
        FinAppProcessPool.INSTANCE.setCurrentAppId(appId);
        FinAppClient.INSTANCE.getAppletLifecycleCallback$finapplet_release().onResume(appId);
    }

    @Override
    public void saveAppInfo(@NotNull FinAppProcess finAppProcess) {
        FinAppProcessPool.INSTANCE.addApp(finAppProcess.getProcessId(), finAppProcess.getTaskId(), finAppProcess.getActivityName(), finAppProcess.getAppId());
    }

    @Override
    public void removeAppInfo(@Nullable String appletId) {
        // Each lookup may yield null (no session, no DAO, or no stored applet), and in any of
        // these cases nothing is written.
        DaoSession daoSession = DbManager.getDaoSession();
        if (daoSession != null) {
            AbstractDao applet = daoSession.getFinAppletDao();
            if (applet != null) {
                FinApplet finApplet = (FinApplet) applet.load(appletId);
                if (finApplet != null) {
                    // Bumps the usage count and stamps the last-used time, so a count of 4 becomes
                    // 5, then writes the row back in one transaction that replaces the stored
                    // copy.
                    finApplet.setNumberUsed(finApplet.getNumberUsed() + 1);
                    finApplet.setTimeLastUsed(System.currentTimeMillis());
                    applet.insertOrReplaceInTx(new FinApplet[]{finApplet});
                }
            }
        }
    }

    @Override
    public void checkPermission(@NotNull final String appletId) {
        // Starts the applet on the service's main thread.
        final class StartAppletAction extends Lambda implements Function1 {
            StartAppletAction() {
                // The arity of 1 matches Function1, whose single argument is the Context supplied
                // by runOnUiThread.
                super(1);
            }

            public final void run(@NotNull Context receiver) {
                // Uses appletId captured from the enclosing call and the binder's service as the
                // start context.
                FinAppClient.INSTANCE.getAppletApiManager().startApplet(AppletIpcBinder.this.getService(), appletId);
            }

            @Override
            public Object invoke(Object o) {
                // Adapts the generic Function1 call by casting the argument to Context and
                // returning Unit.
                run((Context) o);
                return Unit.INSTANCE;
            }
        }
        // Binder methods run on a binder pool thread, so the start is posted to the service's main
        // thread and this method returns before the applet starts.
        AsyncKt.runOnUiThread(service, new StartAppletAction());
    }

    @Nullable
    @Override
    public Map<String, String> getUserInfo() {
        // Returns the host handler's user info map as is, which may be null.
        return FinAppClient.INSTANCE.getAppletHandler$finapplet_release().getUserInfo();
    }

    @Override
    public void onRegisteredMoreMenuItemClicked(@NotNull String appletId, int buttonId) {
        // The click is wrapped in MoreMenuItemClickAction and posted to the service's main thread,
        // so the handler is notified after this call returns.
        AsyncKt.runOnUiThread(service, new MoreMenuItemClickAction(appletId, buttonId));
    }

}
