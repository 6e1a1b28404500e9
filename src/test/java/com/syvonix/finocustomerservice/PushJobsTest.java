package com.syvonix.finocustomerservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.work.CommonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push alerts: the service's to-device events and the customer's dispatch state, which the app's start sets going (the provider's orderPush). */
public class PushJobsTest extends AppStart {

    @Test
    public void aNewOrderAndItsScoreReachTheStaffMemberAsNotifications() throws Exception {
        loggedIn("alice", "alice-pass");
        syncing(app);
        String bob = login("bob");
        send("POST", "/api/v1/swan/bot/dispatch/queue", bob,
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"!r1:localhost\",\"question\":\"my fund\",\"city\":\"上海\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("the order alert", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification order = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("工单提醒", order.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您有一笔来自上海的新的【咨询工单】指派给您，请及时查看", order.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        send("PUT", "/api/v1/swan/bot/dispatch/evaluation", bob,
                "{\"orderId\":\"WO1\",\"retailId\":\"@bob:localhost\",\"roomId\":\"!r1:localhost\",\"staffId\":\"@alice:localhost\",\"score\":5}");
        await("the score alert", () -> shadowOf(manager).getAllNotifications().size() == 2);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        boolean score = false;
        for (Notification n : all) {
            score |= "Bob给了您5分".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertEquals(true, score);
    }

    /** A sales lead the server pushes to the staff member (m.swan.push_staff.sales) shows as a notification with its message. */
    @Test
    public void aSalesLeadReachesTheStaffMemberAsANotification() throws Exception {
        loggedIn("alice", "alice-pass");
        syncing(app);
        send("PUT", "/_matrix/client/r0/sendToDevice/m.swan.push_staff.sales/1", login("bob"),
                "{\"messages\":{\"@alice:localhost\":{\"*\":{\"message\":\"新的销售线索：Carol\",\"appId\":\"app-demo\",\"path\":\"leads\",\"query\":\"id=7\"}}}}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("the lead's alert", () -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification lead = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("销售线索", lead.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新的销售线索：Carol", lead.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theCustomerIsAskedToEnterTheRoomOnceAStaffMemberAccepts() throws Exception {
        storeSession("bob", "bob-pass");
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
        syncing(app);
        // a screen of the app in front, other than a room
        Robolectric.buildActivity(CommonActivity.class).setup();
        String room = groupRoom("bob");
        send("POST", "/api/v1/swan/bot/dispatch/queue", login("bob"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + room + "\",\"question\":\"my fund\"}");
        await("the enter-room dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        await("the room", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && room.equals(next.getStringExtra("roomId"));
        });
    }

    /** bob's order handed from alice to carol: his app asks him into the room she serves him in. */
    @Test
    public void theCustomerIsAskedIntoTheRoomOfATransferredOrder() throws Exception {
        String room = groupRoom("bob");
        String orderId = send("POST", "/api/v1/swan/workorder/guestbooks", login("bob"), "{\"question\":\"A fund question\",\"roomId\":\""
                + room + "\",\"retailId\":\"@bob:localhost\",\"phone\":\"13800000002\"}").replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
        send("POST", "/api/v1/swan/bot/dispatch/" + orderId + "/rush", login("alice"),
                "{\"orderId\":\"" + orderId + "\",\"staffId\":\"@alice:localhost\",\"token\":\"\"}");
        storeSession("bob", "bob-pass");
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
        syncing(app);
        // a screen of the app in front
        Robolectric.buildActivity(CommonActivity.class).setup();
        send("POST", "/api/v1/swan/bot/dispatch/transfer", login("alice"),
                "{\"orderId\":\"" + orderId + "\",\"staffs\":[\"@carol:localhost\"]}");
        await("the new-room dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await("the room", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && room.equals(next.getStringExtra("roomId"));
        });
    }

    /** Starts the event stream the app started, so the session syncs. */
    static void syncing(android.app.Application app) {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (EventStreamService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(EventStreamService.class, service).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError("the event stream was not started");
    }

    String login(String user) throws Exception {
        return send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }
}
