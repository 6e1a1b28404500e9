package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.syvonix.finochat.repository.contacts.ContactsCache;
import com.syvonix.finochat.router.FinoRouter;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.record.ChatHistoryActivity;
import com.syvonix.finocustomerservice.record.EditRemarkActivity;
import com.syvonix.finocustomerservice.record.MyRecordActivity;
import com.syvonix.finocustomerservice.record.RecordDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import androidx.fragment.app.Fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My service records: an order bob's consult request gave alice, listed, opened, noted and its chat read. */
public class RecordJobsTest extends AppStart {

    @Test
    public void aServedOrderIsListedAndItsNoteKept() throws Exception {
        loggedIn("alice", "alice-pass");
        // bob, a customer, asks for alice at the dispatch queue.
        String bob = post("/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}");
        String token = bob.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        post("/api/v1/swan/bot/dispatch/queue", token,
                "{\"retailId\":\"@bob:localhost\",\"staffId\":\"@alice:localhost\",\"roomId\":\"!r1:localhost\",\"question\":\"my fund\"}");

        ServiceFactory.getInstance().getSwanManager().orderRecordActivity(app);
        MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class, started(MyRecordActivity.class)).setup().get();
        ViewPager pager = records.findViewById(R.id.viewPager);
        // The all-types tab first, then the server's three types.
        await("the order types", () -> pager.getAdapter().getCount() == 4);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        Fragment all = records.getSupportFragmentManager().getFragments().get(0);
        await("the record", () -> all.getView() != null
                && ((RecyclerView) all.getView().findViewById(R.id.recyclerview)).getChildCount() == 1);
        assertEquals("全部(1)", ((TextView) all.getView().findViewById(R.id.record_count)).getText().toString());
        RecyclerView list = all.getView().findViewById(R.id.recyclerview);
        assertEquals("咨询工单", ((TextView) list.getChildAt(0).findViewById(R.id.orderType)).getText().toString());

        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(all.getActivity()).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, detailIntent).setup().get();
        assertEquals("咨询工单", ((TextView) detail.findViewById(R.id.tv_order_type)).getText().toString());
        assertEquals("处理中", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void aRecordsNoteIsSavedAndItsChatRead() throws Exception {
        String room = groupRoom("bob");
        JsonObject text = new JsonObject();
        text.addProperty("msgtype", "m.text");
        text.addProperty("body", "before the order");
        matrix("bob", "PUT", "/rooms/" + room + "/send/m.room.message/t1", text);
        loggedIn("alice", "alice-pass");
        String bob = post("/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}");
        post("/api/v1/swan/bot/dispatch/queue", bob.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + room + "\",\"question\":\"my fund\"}");

        ServiceFactory.getInstance().getSwanManager().orderRecordActivity(app);
        MyRecordActivity records = Robolectric.buildActivity(MyRecordActivity.class, started(MyRecordActivity.class)).setup().get();
        await("the order types", () -> ((ViewPager) records.findViewById(R.id.viewPager)).getAdapter().getCount() == 4);
        Fragment all = records.getSupportFragmentManager().getFragments().get(0);
        await("the record", () -> all.getView() != null
                && ((RecyclerView) all.getView().findViewById(R.id.recyclerview)).getChildCount() == 1);
        ((RecyclerView) all.getView().findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class,
                shadowOf(all.getActivity()).getNextStartedActivity()).setup().get();

        click(detail.findViewById(R.id.bt_note));
        EditRemarkActivity edit = Robolectric.buildActivity(EditRemarkActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.remark)).setText("call back on Friday");
        Menu menu = shadowOf(edit).getOptionsMenu();
        menu.performIdentifierAction(R.id.complete, 0);
        TextView note = detail.findViewById(R.id.tv_note);
        await("the saved note", () -> "call back on Friday".equals(note.getText().toString()));

        click(detail.findViewById(R.id.bt_chat_history));
        ChatHistoryActivity chat = Robolectric.buildActivity(ChatHistoryActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerview);
        await("the chat before the order", () -> messages.getChildCount() == 1);
        assertEquals("before the order", ((TextView) messages.getChildAt(0).findViewById(R.id.msg_body)).getText().toString());
    }

    /** alice reads the chat of an order bob served (its link in a room) and contacts bob from there: a new friend room. */
    @Test
    public void theStaffMemberOfAnOrdersChatIsContacted() throws Exception {
        loggedIn("alice", "alice-pass");
        PushJobsTest.syncing(app);
        String carol = post("/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"carol\",\"password\":\"carol-pass\"}");
        String orderId = post("/api/v1/swan/bot/dispatch/queue", carol.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1"),
                "{\"staffId\":\"@bob:localhost\",\"roomId\":\"!r1:localhost\",\"question\":\"my fund\"}")
                .replaceAll(".*\"orderId\":\"([^\"]+)\".*", "$1");
        FinoRouter.INSTANCE.navigate(app, "fino://app/swan/native/chathistory?orderId=" + orderId + "&timestamp="
                + System.currentTimeMillis() + "&roomId=!r1:localhost&staffId=@bob:localhost", null);
        ChatHistoryActivity chat = Robolectric.buildActivity(ChatHistoryActivity.class, started(ChatHistoryActivity.class)).setup().get();
        try {
            click(chat.findViewById(R.id.bt_chat));
            await("the friend room", () -> ContactsCache.Companion.get("@bob:localhost") != null);
            String room = ContactsCache.Companion.get("@bob:localhost");
            // bob accepts: the room, with both in it, opens
            matrix("bob", "POST", "/rooms/" + room + "/join", new JsonObject());
            await("bob's room", () -> {
                Intent next = shadowOf(chat).peekNextStartedActivity();
                return next != null && room.equals(next.getStringExtra("roomId"));
            });
        } finally {
            ContactsCache.Companion.clear();
        }
    }

    private String post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
