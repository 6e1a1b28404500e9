package com.syvonix.finochatmessage.chat;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonParser;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.AppletMessageHolder;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.lib.applet.AppletRuntimeStart;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.page.view.webview.FinPageWebView;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's entries that start an applet through the applet runtime, the "+" menu's item and a tapped applet card (the runtime's statics reset per test by the base). */
@RunWith(RobolectricTestRunner.class)
public class StockAppletJobsTest extends AppletRuntimeStart {

    /** With the stock plugin licensed, the stock item starts the runtime's "stock" applet, whose entry page shows. */
    @Test
    public void theStockItemStartsTheStockApplet() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licensed(f -> f.setKeyboardStockPlugin(true));
        RoomActivity room = roomWithTheRuntime(roomId);
        SendJobsTest.tapPlusMenu(room, room.getString(R.string.stock));
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        FinAppSplashActivity splash = Robolectric.buildActivity(FinAppSplashActivity.AppSplash0.class, started(FinAppSplashActivity.AppSplash0.class)).setup().get();
        await("the applet's home", splash::isFinishing);
        FinAppHomeActivity home = Robolectric.buildActivity(FinAppHomeActivity.AppHome0.class, started(FinAppHomeActivity.AppHome0.class)).setup().get();
        assertEquals("stock", home.getAppInfo().getAppId());
        FinPageWebView page = find(home.getPageView(), FinPageWebView.class);
        await("the page shown", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Stock</h1>"));
    }

    /** A tap on the applet card bob sent starts the applet it names, whose page (the card's path and query) shows. */
    @Test
    public void aTappedAppletCardStartsItsApplet() throws Exception {
        String roomId = groupRoom("bob");
        matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/card", JsonParser.parseString("{\"msgtype\":\"fc.applet\","
                + "\"body\":\"Demo\",\"info\":{\"appId\":\"app-demo\",\"appTitle\":\"Demo applet\",\"appStartParams\":{\"pageURL\":\"/index.html?tab=2\"}}}"));
        loggedIn("alice", "alice-pass");
        RoomActivity room = roomWithTheRuntime(roomId);
        RecyclerView list = room.messageListFragment().getMessageListView();
        View[] card = new View[1];
        await("the card", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildViewHolder(list.getChildAt(i)) instanceof AppletMessageHolder) card[0] = list.getChildAt(i).findViewById(R.id.msg_body);
            }
            return card[0] != null;
        });
        click(card[0]);
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        FinAppSplashActivity splash = Robolectric.buildActivity(FinAppSplashActivity.AppSplash0.class, started(FinAppSplashActivity.AppSplash0.class)).setup().get();
        await("the applet's home", splash::isFinishing);
        FinAppHomeActivity home = Robolectric.buildActivity(FinAppHomeActivity.AppHome0.class, started(FinAppHomeActivity.AppHome0.class)).setup().get();
        assertEquals("app-demo", home.getAppInfo().getAppId());
        assertEquals("/index.html", home.getAppInfo().getStartParams().pageURL);
        assertEquals("tab=2", home.getAppInfo().getStartParams().launchParams);
        FinPageWebView page = find(home.getPageView(), FinPageWebView.class);
        await("the page shown", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Demo applet"));
    }

    /** Alice's room screen, opened as the app opens it, with the runtime behind its licence gate: the test holds the licence (no key passes it), the device binds its service. */
    private RoomActivity roomWithTheRuntime(String roomId) throws Exception {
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
        return Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup().get();
    }
}
