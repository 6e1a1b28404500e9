package com.syvonix.finochat.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.syvonix.finochat.modules.common.RouterActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.repository.matrix.RoomExtKt;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Deep links and scanned text as the running app routes them. */
public class FinoRouterTest extends AppStart {
    /** Stands for a screen of another part, reached through its route. */
    public static class Probe extends Activity {
    }

    @SuppressWarnings("unchecked")
    private static void probe(String... paths) throws Exception {
        Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        routes.setAccessible(true);
        for (String path : paths) {
            String group = path.substring(1, path.indexOf('/', 1));
            ((Map<String, RouteMeta>) routes.get(null)).put(path, RouteMeta.build(RouteType.ACTIVITY, Probe.class, path, group, -1, Integer.MIN_VALUE));
        }
    }

    /** Opens a link as the system hands it to RouterActivity. */
    private RouterActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(new ComponentName(app, RouterActivity.class));
        return Robolectric.buildActivity(RouterActivity.class, view).setup().get();
    }

    /** The next screen started, which must be a probe of the given route. */
    private Intent next(String route) {
        Intent[] next = new Intent[1];
        await(route, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Probe.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private Intent routed(String link, String route) throws Exception {
        probe(route);
        RouterActivity router = open(link);
        Intent intent = next(route);
        assertTrue(router.isFinishing());
        assertNull("only one screen opens for " + link, shadowOf(app).getNextStartedActivity());
        return intent;
    }

    @Test
    public void aLinkWaitsForTheSessionThenOpensItsScreen() throws Exception {
        storeSession("alice", "alice-pass");
        start("appType", "STAFF", "isFirstUse", false);
        assertFalse(FinoChatClient.getInstance().isSessionInitSuccess());
        probe("/finowork/todoListActivity");
        RouterActivity router = open("jfbemp://work/todoList");
        // The launch screen shows while the session starts; the link's screen follows.
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
        idle(100);
        Set<String> started = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(Probe.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName())), started);
        assertTrue(router.isFinishing());
    }

    @Test
    public void aLinkWithoutLoginOnlyOpensTheLaunchScreen() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        probe("/finowork/todoListActivity");
        RouterActivity router = open("fino://work/todoList");
        idle(100);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());
        assertTrue(router.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachAppPathOpensItsScreenWithItsIds() throws Exception {
        loggedIn("alice", "alice-pass");
        assertEquals("!r:localhost", routed("finochatapp://chat/room/!r:localhost", "/finoroom/roomActivity").getStringExtra("roomId"));
        assertEquals("t1", routed("fino://work/task/t1?from=push", "/finowork/taskDetailActivity").getStringExtra("taskId"));
        assertEquals("n1", routed("finchat://work/notice/n1?from=push", "/finowork/noticeDetailActivity").getStringExtra("noticeId"));
        routed("fino://swan/native/poster", "/finocustomerservice/posterActivity");
        Intent history = routed("fino://app/swan/native/chathistory?orderId=o1&timestamp=5&roomId=!h:localhost&staffId=@bob:localhost",
                "/finocustomerservice/chatHistoryActivity");
        assertEquals("o1", history.getStringExtra("orderId"));
        assertEquals("5", history.getStringExtra("timestamp"));
        assertEquals("!h:localhost", history.getStringExtra("roomId"));
        assertEquals("@bob:localhost", history.getStringExtra("staffId"));
        assertEquals("d1", routed("fino://swan/native/shareNetdisk?netdiskId=d1", "/finonetdisk/sharedDiskDetail").getStringExtra("EXTRA_NETDISK_ID"));
    }

    /** A room link with a query opens that room; a personal link without its code opens nothing, routed or scanned. */
    @Test
    public void aRoomLinkWithAQueryOpensThatRoomAndAPersonalLinkWithoutCodeNothing() throws Exception {
        loggedIn("alice", "alice-pass");
        assertEquals("!r:localhost", routed("finochatapp://chat/room/!r:localhost?from=push", "/finoroom/roomActivity").getStringExtra("roomId"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        FinoRouter.INSTANCE.navigate(activity, serverUrl() + "/r/", null);
        com.syvonix.finochat.modules.common.QRCodeParser.INSTANCE.parse(activity, null, serverUrl() + "/r/", null, null, null);
        idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLinkOfAnotherSchemeGoesToItsARouterPathOnly() throws Exception {
        loggedIn("alice", "alice-pass");
        routed("other://any/finowork/todoListActivity", "/finowork/todoListActivity");
    }

    @Test
    public void aChannelLinkOpensTheRoomForAMemberAndTheIntroductionOtherwise() throws Exception {
        loggedIn("alice", "alice-pass");
        probe("/finoroom/roomActivity", "/finoroom/channelIntroductionActivity");
        String alices = createRoom("alice", "private_chat");
        String bobs = createRoom("bob", "public_chat");
        await("alice's room", () -> RoomExtKt.canEnterRoom(ServiceFactory.getInstance().getSessionManager().getCurrentSession(), alices));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        FinoRouter.INSTANCE.navigate(activity, serverUrl() + "/g/" + code(alices), null);
        assertEquals(alices, next("/finoroom/roomActivity").getStringExtra("roomId"));

        FinoRouter.INSTANCE.navigate(activity, serverUrl() + "/g/@bob:localhost/" + code(bobs), null);
        Intent intro = next("/finoroom/channelIntroductionActivity");
        assertEquals(bobs, intro.getStringExtra("roomId"));
        assertEquals("@bob:localhost", intro.getStringExtra("inviteUserId"));
        assertTrue(intro.getBooleanExtra("isQrCode", false));

        // An unknown channel, and an inviter that is no user id, tell that the channel is not found.
        FinoRouter.INSTANCE.navigate(activity, serverUrl() + "/g/" + code("!gone:localhost"), null);
        await("the not-found dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        FinoRouter.INSTANCE.navigate(activity, serverUrl() + "/g/nobody/" + code(bobs), null);
        idle(100);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String code(String roomId) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(roomId.getBytes(StandardCharsets.UTF_8));
    }

    /** A room made at the stand-in homeserver by the given seed user. */
    private String createRoom(String user, String preset) throws Exception {
        String login = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}");
        String token = login.replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        String room = send("POST", "/_matrix/client/r0/createRoom", token, "{\"name\":\"" + user + "'s\",\"preset\":\"" + preset + "\"}");
        return room.replaceAll("(?s).*\"room_id\"\\s*:\\s*\"([^\"]+)\".*", "$1");
    }

    @Test
    public void appSchemesAreRoutedAndOtherLinksOpenTheWebPage() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        assertTrue(FinoRouter.INSTANCE.isFinoScheme("finochatapp://chat/room/!r:localhost"));
        assertTrue(FinoRouter.INSTANCE.isFinoScheme("jfbemp://work/todoList"));
        assertFalse(FinoRouter.INSTANCE.isFinoScheme("https://example.org/fino://x"));

        // A link of the app's scheme that names no known path falls back to the launch screen.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(FinoRouter.INSTANCE.navigate(app, "fino://nothing/here", null));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launch.getComponent());

        // Any other http link opens the in-app web page.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FinoRouter.INSTANCE.navigate(activity, "https://example.org/page", null, 0, null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }
}
