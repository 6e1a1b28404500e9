// Robolectric side of ARouter's start (test support, not the app's code). On a device each start
// of the app is a new process, so ARouter.init runs once against that process's Application.
// Robolectric keeps ARouter's static state between tests in one sandbox; this shadow makes init
// with a new Application start as a new process would (no tables, providers or init flag of the
// last one, nor the ServiceFactory a stray thread of the last app built from them since the test
// let go of it), then runs ARouter's own init. Registered for every test in robolectric.properties.
package com.syvonix.testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.services.ServiceFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.lang.ref.WeakReference;

@Implements(ARouter.class)
public class ShadowARouter {
    private static WeakReference<Application> started = new WeakReference<>(null);

    @Implementation
    protected static void init(Application application) throws ClassNotFoundException {
        if (started.get() != application) {
            ClassLoader cl = ARouter.class.getClassLoader();
            ReflectionHelpers.setStaticField(ARouter.class, "hasInit", false);
            ReflectionHelpers.setStaticField(cl.loadClass("com.alibaba.android.arouter.launcher._ARouter"), "hasInit", false);
            ReflectionHelpers.callStaticMethod(cl.loadClass("com.alibaba.android.arouter.core.Warehouse"), "clear");
            synchronized (ServiceFactory.class) {
                ReflectionHelpers.setStaticField(ServiceFactory.class, "_instance", null);
            }
            started = new WeakReference<>(application);
        }
        reflector(ARouterReflector.class).init(application);
    }

    @ForType(ARouter.class)
    interface ARouterReflector {
        @Static
        @Direct
        void init(Application application);
    }
}
