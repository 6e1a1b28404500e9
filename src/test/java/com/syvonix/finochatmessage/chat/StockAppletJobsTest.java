package com.syvonix.finochatmessage.chat;

import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.lib.applet.AppletRuntimeStart;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's "+" menu item that starts an applet through the applet runtime (its statics reset per test by the base). */
@RunWith(RobolectricTestRunner.class)
public class StockAppletJobsTest extends AppletRuntimeStart {

    /** With the stock plugin licensed, the stock item starts the runtime's "stock" applet. */
    @Test
    public void theStockItemStartsTheStockApplet() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licensed(f -> f.setKeyboardStockPlugin(true));
        // The runtime behind its licence gate: the test holds the licence (no key passes it), the device binds its service.
        setField(FinAppClient.class, "isLicensed", true);
        FinAppAIDLService aidl = Robolectric.setupService(FinAppAIDLService.class);
        String pkg = app.getPackageName();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(pkg).setAction(pkg + ".action.APP_AIDL_SERVER"),
                new ComponentName(app, FinAppAIDLService.class), aidl.onBind(null));
        ARouter.getInstance().navigation(AppletService.class).initFinApplet(app, false, false);
        await("the runtime", () -> FinAppClient.INSTANCE.getInitSuccess$finapplet_release() && StorageUtil.isFrameworkInstalled(app));
        while (shadowOf(app).getNextStartedActivity() != null) ;

        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup().get();
        SendJobsTest.tapPlusMenu(room, room.getString(R.string.stock));
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent splash = started(FinAppSplashActivity.AppSplash0.class);
        assertTrue(splash.getStringExtra("finAppInfo"), splash.getStringExtra("finAppInfo").contains("\"appId\":\"stock\""));
    }
}
