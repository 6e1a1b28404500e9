package com.syvonix.lib.applet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.syvonix.finochatapp.AppStart;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.db.DbManager;
import com.syvonix.lib.applet.device.ActivityTracker;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.ipc.FinAppProcessPool;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The applet runtime as the host starts it, for the runtime's job tests: its statics reset per test, its init behind the licence gate. */
public abstract class AppletRuntimeStart extends AppStart {

    @Before
    @After
    public void forgetLastRuntime() throws Exception {
        // One sandbox serves many tests: the runtime's statics of an earlier test's app go, as in a new process.
        setField(FinAppClient.class, "isLicensed", false);
        setField(FinAppClient.class, "initSuccess", false);
        FinAppClient.application = null;
        FinAppClient.finAppConfig = null;
        FinAppClient.finAppManager = null;
        setField(DbManager.class, "daoSession", null);
        setField(FinAppAidlRouter.class, "serviceConnected", false);
        setField(FinAppAidlRouter.class, "service", null);
        ((HashMap<?, ?>) getField(FinAppProcessPool.class, "appProcessMap")).clear();
        setField(FinAppProcessPool.class, "processIndex", 0);
        setField(FinAppProcessPool.class, "currentAppId", null);
        // The applet side's activity tracking, which a process sets up once.
        setField(FinAppDataSource.class, "suffixSet", false);
        ((List<?>) getField(ActivityTracker.class, "listeners")).clear();
        ((List<?>) getField(ActivityTracker.class, "activities")).clear();
        setField(ActivityTracker.class, "foreground", false);
        setField(ActivityTracker.class, "paused", true);
    }

    protected FinAppConfig config() {
        return new FinAppConfig.Builder().setAppKey("the-host-sdk-key").setAppSecret("secret")
                .setApiUrl(serverUrl()).setApiPrefix("/api/v1/").setUserId("alice").build();
    }

    /** FinAppClient.init as the store calls it; answers the result its callback got. */
    protected Object[] init() throws Exception {
        start();
        AtomicReference<Object[]> result = new AtomicReference<>();
        FinAppClient.INSTANCE.init(app, config(), new FinCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                result.set(new Object[]{"ok"});
            }

            @Override
            public void onError(int code, String error) {
                result.set(new Object[]{code, error});
            }

            @Override
            public void onProgress(int code, String status) {
            }
        });
        await("init's answer", () -> result.get() != null);
        return result.get();
    }

    /**
     * The runtime behind its licence gate: the test's own code holds the licence the stand-in
     * refuses (no key passes it), the device binds the runtime's service, then the store's init.
     */
    protected IAppletApiManager licensedRuntime() throws Exception {
        start();
        setField(FinAppClient.class, "isLicensed", true);
        FinAppAIDLService service = Robolectric.setupService(FinAppAIDLService.class);
        String pkg = app.getPackageName();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(pkg).setAction(pkg + ".action.APP_AIDL_SERVER"),
                new ComponentName(app, FinAppAIDLService.class), service.onBind(null));
        assertEquals("ok", init()[0]);
        await("the framework package", () -> StorageUtil.isFrameworkInstalled(app));
        return FinAppClient.INSTANCE.getAppletApiManager();
    }

    protected static void setField(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getField(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
