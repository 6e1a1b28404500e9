package com.syvonix.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finchat.PluginManagerImpl;
import com.syvonix.finochat.sdk.IPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ARouter, started as the app starts it, resolves a routed provider by its interface. */
@RunWith(RobolectricTestRunner.class)
public class ARouterRoutesTest {
    @Test
    public void routedProviderResolvesByInterface() {
        Application app = RuntimeEnvironment.getApplication();
        // ARouter compares the installed versionName with its cache; the manifest names none yet.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        ARouter.init(app);
        assertTrue(ARouter.getInstance().navigation(IPluginManager.class) instanceof PluginManagerImpl);
    }
}
