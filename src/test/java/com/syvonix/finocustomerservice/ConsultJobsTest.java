package com.syvonix.finocustomerservice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.orders.knowledge.EditActivity;
import com.syvonix.finocustomerservice.work.CommonActivity;
import com.syvonix.finocustomerserviceapi.AccountDataState;
import com.syvonix.finocustomerserviceapi.CompensateStateReq;
import com.syvonix.finocustomerserviceapi.ConsultService;
import com.syvonix.finocustomerserviceapi.RoomState;
import com.syvonix.finocustomerserviceapi.DispatchStateResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ConsultService calls the chat room makes, through the provider the room gets from the router. */
public class ConsultJobsTest extends AppStart {

    /** bob, a customer in a RETAIL app, asks alice: a category, the dispatch request, a question, its state, closing. */
    @Test
    public void aCustomersConsultIsDispatchedAskedAndClosed() throws Exception {
        String room = groupRoom("bob");
        storeSession("bob", "bob-pass");
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
        ConsultService consult = ARouter.getInstance().navigation(ConsultService.class);

        AtomicInteger count = new AtomicInteger(-1);
        AtomicReference<String> category = new AtomicReference<>();
        RecyclerView types = (RecyclerView) consult.queryQuestionCategories(app, set(category), n -> {
            count.set(n);
            return Unit.INSTANCE;
        });
        await("the question categories", () -> count.get() == 4);
        laidOut(types);
        click(types.getChildAt(1));
        assertEquals("理财", category.get());

        AtomicReference<String> orderId = new AtomicReference<>();
        consult.requestDispatchOrder(app, "@bob:localhost", "@alice:localhost", room, "my fund", null,
                true, true, "customer-bot", category.get(), set(orderId));
        await("the order", () -> orderId.get() != null);

        AtomicReference<Boolean> asked = new AtomicReference<>();
        consult.addQuestion(orderId.get(), "which fund?", set(asked));
        await("the question", () -> asked.get() != null);
        assertTrue(asked.get());

        DispatchStateResp state = state(consult, orderId.get());
        assertEquals("ACCEPTED", state.getDispatchState());
        assertEquals("Alice", state.getStaffName());
        assertEquals(room, state.getAcceptRoomId());

        // The state the app found, set back at the server (compensation).
        AtomicReference<Boolean> compensated = new AtomicReference<>();
        consult.compensate(orderId.get(), new CompensateStateReq(new AccountDataState("DISPATCHING", category.get(), orderId.get(),
                "customer-bot", room, null, null), new RoomState("END", "DISPATCHING", orderId.get(), null), room, "@bob:localhost"), set(compensated));
        await("the compensation", () -> compensated.get() != null);
        assertTrue(compensated.get());
        assertEquals("DISPATCHING", state(consult, orderId.get()).getDispatchState());

        consult.closeOrder(orderId.get(), "@bob:localhost", room, "@alice:localhost").blockingAwait();
        assertEquals(3, state(consult, orderId.get()).getOrderStatus());
    }

    /** alice's quick replies in her room: the system ones, one of her own added through the editor, then deleted. */
    @Test
    public void quickRepliesAreListedAddedAndDeleted() throws Exception {
        loggedIn("alice", "alice-pass");
        ConsultService consult = ARouter.getInstance().navigation(ConsultService.class);
        AtomicReference<String> chosen = new AtomicReference<>();
        RecyclerView replies = (RecyclerView) consult.queryReplyList(app, set(chosen));
        // two system replies and the "add" footer
        await("the quick replies", () -> replies.getAdapter().getItemCount() == 3);
        laidOut(replies);
        click(replies.getChildAt(0));
        assertEquals("您好，请问有什么可以帮您？", chosen.get());

        // The footer asks the room for the editor, which the room opens by its route.
        click(replies.getChildAt(2));
        assertEquals("", chosen.get());
        ARouter.getInstance().build("/finocustomerservice/editorActivity").withString("title", "添加快捷回复").navigation(app);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, started(EditActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.et_edit_answer)).setText("稍后回复您");
        shadowOf(editor).getOptionsMenu().performIdentifierAction(R.id.save, 0);
        await("alice's own reply", () -> replies.getAdapter().getItemCount() == 4);
        laidOut(replies);
        View own = replies.getChildAt(0);
        assertEquals("稍后回复您", ((TextView) own.findViewById(R.id.tv_reply)).getText().toString());

        assertTrue(own.performLongClick());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals(3, replies.getAdapter().getItemCount());
        String serverList = "/api/v1/swan/gearing/config/replies/@alice:localhost?access_token=" + login("alice");
        await("the server's list without it", () -> !get(serverList).contains("稍后回复您"));
        RecyclerView again = (RecyclerView) consult.queryReplyList(app, set(chosen));
        await("the list without it", () -> again.getAdapter().getItemCount() == 3);
    }

    /** The room's virtual phone (placed only between an order's two sides) and its shared-disk button (alice's roles). */
    @Test
    public void theVirtualPhoneAndTheSharedDiskPermission() throws Exception {
        loggedIn("alice", "alice-pass");
        ConsultService consult = ARouter.getInstance().navigation(ConsultService.class);
        AtomicReference<String> noOrder = new AtomicReference<>("unset");
        consult.dial("@alice:localhost", "@bob:localhost", set(noOrder));
        await("the refused call", () -> !"unset".equals(noOrder.get()));
        assertEquals("", noOrder.get());

        send("POST", "/api/v1/swan/bot/dispatch/queue", login("bob"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"!r1:localhost\",\"question\":\"my fund\"}");
        AtomicReference<String> placed = new AtomicReference<>("unset");
        consult.dial("@alice:localhost", "@bob:localhost", set(placed));
        // null: the call is placed and the system dialer takes over
        await("the call", () -> !"unset".equals(placed.get()));
        assertEquals(null, placed.get());

        AtomicReference<Boolean> permission = new AtomicReference<>();
        consult.sharedDiskPermission("@alice:localhost", set(permission));
        await("the shared-disk permission", () -> permission.get() != null);
        assertTrue(permission.get());
    }

    /** bob's consult entrance (RETAIL app) takes him into the room of his open order. */
    @Test
    public void theConsultEntranceEntersTheOpenOrdersRoom() throws Exception {
        String room = groupRoom("bob");
        send("POST", "/api/v1/swan/bot/dispatch/queue", login("bob"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + room + "\",\"question\":\"my fund\"}");
        retail();
        Activity screen = Robolectric.buildActivity(CommonActivity.class).setup().get();
        View entrance = ARouter.getInstance().navigation(ConsultService.class).consultEntrance(screen);
        click(entrance.findViewById(R.id.bt_consult));
        awaitRoom(room);
    }

    /** The room notice's link opens bob's smart-service room (the room whose topic names the "smart" bot). */
    @Test
    public void theSmartServiceOpensTheSmartBotsRoom() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", "Smart service");
        body.addProperty("topic", "{\"swanBotType\":\"smart\"}");
        String smart = matrix("bob", "POST", "/createRoom", body).get("room_id").getAsString();
        retail();
        PushJobsTest.syncing(app);
        await("the smart room", () -> ServiceFactory.getInstance().getSessionManager().getCurrentSession()
                .getDataHandler().getStore().getRoom(smart) != null);
        Activity screen = Robolectric.buildActivity(CommonActivity.class).setup().get();
        ARouter.getInstance().navigation(ConsultService.class).openSmartService(screen, null, false);
        awaitRoom(smart);
    }

    /** bob evaluates alice's service with the room's evaluate buttons: the evaluation request, then the order's score. */
    @Test
    public void theCustomerEvaluatesTheOrder() throws Exception {
        String room = groupRoom("bob");
        String orderId = JsonParser.parseString(send("POST", "/api/v1/swan/bot/dispatch/queue", login("bob"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + room + "\",\"question\":\"my fund\"}"))
                .getAsJsonObject().get("orderId").getAsString();
        retail();
        ConsultService consult = ARouter.getInstance().navigation(ConsultService.class);
        // As the room's evaluate button calls them: the message asking for it, then the score.
        AtomicReference<Boolean> asked = new AtomicReference<>(), scored = new AtomicReference<>();
        consult.initiateEvaluate(app, orderId, room, "@alice:localhost", "5", "$evaluate1", set(asked));
        consult.evaluateOrder(app, orderId, "@bob:localhost", room, "@alice:localhost", 5, "", set(scored));
        await("both answers", () -> asked.get() != null && scored.get() != null);
        assertTrue(asked.get());
        assertTrue(scored.get());
        // evaluated
        assertEquals(4, state(consult, orderId).getOrderStatus());
    }

    /** bob's evaluation with a written note: the note reaches the server with the score. */
    @Test
    public void theCustomersNoteGoesWithTheEvaluation() throws Exception {
        String room = groupRoom("bob");
        String orderId = JsonParser.parseString(send("POST", "/api/v1/swan/bot/dispatch/queue", login("bob"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + room + "\",\"question\":\"my fund\"}"))
                .getAsJsonObject().get("orderId").getAsString();
        retail();
        AtomicReference<Boolean> scored = new AtomicReference<>();
        ARouter.getInstance().navigation(ConsultService.class)
                .evaluateOrder(app, orderId, "@bob:localhost", room, "@alice:localhost", 4, "quick and kind", set(scored));
        await("the answer", () -> scored.get() != null);
        assertTrue(get("/api/v1/swan/workorder/orders?staffId=@alice:localhost&access_token=" + login("alice")).contains("\"evaluationNote\":\"quick and kind\""));
    }

    /** bob's RETAIL app with his session restored. */
    private void retail() throws Exception {
        storeSession("bob", "bob-pass");
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
    }

    private void awaitRoom(String room) {
        await("the room", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && room.equals(next.getStringExtra("roomId"));
        });
    }

    String get(String path) {
        try (InputStream in = new URL(serverUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static DispatchStateResp state(ConsultService consult, String orderId) {
        AtomicReference<DispatchStateResp> state = new AtomicReference<>();
        consult.getDispatchState(orderId, set(state));
        await("the dispatch state", () -> state.get() != null);
        return state.get();
    }

    static <T> kotlin.jvm.functions.Function1<T, Unit> set(AtomicReference<T> ref) {
        return v -> {
            ref.set(v);
            return Unit.INSTANCE;
        };
    }

    /** Lays a list out off-screen, so its first rows exist. */
    static void laidOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    String login(String user) throws Exception {
        String rsp = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}");
        return rsp.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }
}
