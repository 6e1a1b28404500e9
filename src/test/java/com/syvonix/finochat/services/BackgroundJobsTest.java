package com.syvonix.finochat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.repository.contacts.RemarkManager;
import com.syvonix.finochat.repository.federation.FederationManager;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's background jobs: the caller id over the home, the usage report, the session's caches. */
public class BackgroundJobsTest extends AppStart {

    /** A call from a staff member's hotline (dashes and all at the server) names them while the retail home is open. */
    @Test
    public void anIncomingCallFromAStaffHotlineNamesTheCaller() throws Exception {
        storeSession("alice", "alice-pass");
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> com.syvonix.finochat.sdk.FinoChatClient.getInstance().isSessionInitSuccess());
        Robolectric.buildActivity(com.syvonix.finochatapp.modules.home.HomeActivity.class).setup();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "4000000001");
        Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", "4000000001");
        // The staff list arrives after the receiver is registered: the phone rings until it is known.
        await("the caller named", () -> {
            app.sendBroadcast(ringing);
            idle(10);
            return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Alice");
        });
        assertEquals("Alice \n Adviser", ShadowToast.getTextOfLatestToast());
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99);
        assertEquals("Alice Adviser", shadowOf(notice).getContentText().toString());

        // The call is answered: the name, shown again every 3 s while it rang, goes.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle(10);
        ShadowToast.reset();
        long quiet = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < quiet) {
            idle(10);
            Thread.sleep(50);
        }
        assertEquals(0, ShadowToast.shownToastCount());

        // An unknown number names nobody.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", "13900000000"));
        idle(10);
        assertEquals(0, ShadowToast.shownToastCount());

        // Five seconds after the home opened, the app asks for the phone permissions caller id needs.
        Intent[] ask = new Intent[1];
        await("the phone permissions asked", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) ask[0] = next;
            return ask[0] != null;
        });
        assertTrue(java.util.Arrays.asList(ask[0].getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .contains(android.Manifest.permission.READ_PHONE_STATE));
    }

    /** Opening a screen is a usage event; the first one sends the report, with the device and the user. */
    @Test
    public void theUsageReportCarriesTheDeviceAndTheUser() throws Exception {
        loggedIn("alice", "alice-pass");
        // The start's report, if one is under way, ends; then, as in a new install, no report sent
        // or failed (as the start or an earlier test's app in this process left them).
        await("no report under way", () -> !(Boolean) ReflectionHelpers.getStaticField(StatisticsManager.class, "isReporting"));
        ReflectionHelpers.setStaticField(StatisticsManager.class, "lastReportFail", 0L);
        ReflectionHelpers.callInstanceMethod(StatisticsManager.INSTANCE, "setLastReport", ReflectionHelpers.ClassParameter.from(long.class, 0L));
        int before = server.statisticsReports().size();
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        Robolectric.buildActivity(StaffHomeActivity.class).setup();
        await("a report", () -> server.statisticsReports().size() > before);
        JsonObject report = new Gson().fromJson(server.statisticsReports().get(before), JsonObject.class);
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                report.getAsJsonObject("device_info").get("device_id").getAsString());
        assertEquals("@alice:localhost", report.getAsJsonObject("user_info").get("uid").getAsString());
        assertEquals("STAFF", report.getAsJsonObject("user_info").get("from").getAsString());
    }

    /** A started session fills the remark and federation caches. */
    @Test
    public void theSessionFillsTheRemarkAndFederationCaches() throws Exception {
        String token = new Gson().fromJson(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"alice\",\"password\":\"alice-pass\"}"), JsonObject.class)
                .get("access_token").getAsString();
        send("POST", "/api/v1/remark/cust/@alice:localhost", token, "{\"@bob:localhost\":{\"remarkName\":\"Bobby\",\"desc\":\"\"}}");
        // As in a new process: no federations known (an earlier test's app loaded them).
        Field federations = FederationManager.class.getDeclaredField("federationList");
        federations.setAccessible(true);
        federations.set(null, null);
        loggedIn("alice", "alice-pass");
        await("the remark", () -> "Bobby".equals(RemarkManager.INSTANCE.getRemarkName("@bob:localhost")));
        await("the federations", () -> !FederationManager.INSTANCE.getList().isEmpty());
        assertEquals("@Stand-in", FederationManager.INSTANCE.getName("@carol:partner.localhost", "carol"));
    }
    /** A "$" typed in a room loads the market's stocks into the cache that marks them in text. */
    @Test
    public void aTypedDollarLoadsTheStocksIntoTheCache() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        // The stock keyboard is a licence feature: the test hands it in.
        licensed(f -> f.setKeyboardStockPlugin(true));
        try {
            await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                    .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
            com.syvonix.finochatmessage.chat.ui.RoomActivity room = Robolectric.buildActivity(com.syvonix.finochatmessage.chat.ui.RoomActivity.class,
                    started(com.syvonix.finochatmessage.chat.ui.RoomActivity.class)).setup().get();
            android.widget.EditText input = room.findViewById(com.syvonix.finochatmessage.R.id.et_chat);
            input.setText("buy $");
            await("the stocks cached", () -> com.syvonix.finochat.repository.stock.StockManager.INSTANCE.find("buy $600000 Pudong Bank"));
            assertEquals(2, com.syvonix.finochat.repository.DbService.getDaoSession().getStockDao().count());
            assertTrue(!com.syvonix.finochat.repository.stock.StockManager.INSTANCE.find("buy $600001 Pudong Bank"));
        } finally {
            licence().handFeatureForTest(null);
        }
    }

    /** A friend who joins a direct chat once the app is running is added to the contacts cache and book (the live refresh). */
    @Test
    public void aNewFriendIsAddedToTheContactsWhileTheAppRuns() throws Exception {
        loggedIn("alice", "alice-pass");
        await("the first sync", () -> ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().isInitialSyncComplete());
        String room = new Gson().fromJson(send("POST", "/api/v1/fed/friendship/invite", token("alice"),
                "{\"fcid\":\"@alice:localhost\",\"toFcid\":\"@carol:localhost\"}"), JsonObject.class).get("roomId").getAsString();
        await("the direct chat at alice's", () -> com.syvonix.finochat.repository.matrix.RoomSummaryUtils.isDirectRoom(
                ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler(), room));
        send("POST", "/api/v1/fed/friendship/accept", token("carol"), "{\"fcid\":\"@carol:localhost\",\"roomId\":\"" + room + "\"}");
        await("carol in the contacts", () -> room.equals(com.syvonix.finochat.repository.contacts.ContactsCache.Companion.get("@carol:localhost")));
        // the book is written after the cache, in the same refresh
        await("carol in the contact book", () -> com.syvonix.finochat.repository.DbService.getDaoSession().getFriendDao().load("@carol:localhost") != null);
    }

    private String token(String user) throws Exception {
        return new Gson().fromJson(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}"), JsonObject.class)
                .get("access_token").getAsString();
    }
}
