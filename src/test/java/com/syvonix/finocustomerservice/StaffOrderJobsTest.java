package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.orders.OrderActivity;
import com.syvonix.finocustomerservice.orders.OrderDetailActivity;
import com.syvonix.finocustomerservice.orders.OrderFragment;
import com.syvonix.finocustomerservice.orders.OrderTabFragment;
import com.syvonix.finocustomerservice.orders.knowledge.AnswerActivity;
import com.syvonix.finocustomerservice.orders.knowledge.CommitOkActivity;
import com.syvonix.finocustomerservice.orders.knowledge.EditActivity;
import com.syvonix.finocustomerservice.orders.knowledge.EditorSelectActivity;
import com.syvonix.finocustomerservice.orders.knowledge.GroupActivity;
import com.syvonix.finocustomerservice.orders.leavemessage.ReplyMessageActivity;
import com.syvonix.finocustomerservice.orders.transorder.StaffFragment;
import com.syvonix.finocustomerservice.orders.transorder.TurnOrderActivity;
import com.syvonix.finocustomerservice.orders.transorder.TurnToStaffActivity;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff's order jobs: the grab pool by type, grabbing an order, and answering it. */
public class StaffOrderJobsTest extends AppStart {

    /** bob, a customer, leaves a message in his room; alice grabs it from the pool and replies. */
    @Test
    public void aLeaveMessageIsGrabbedFromThePoolAndAnswered() throws Exception {
        loggedIn("alice", "alice-pass");
        JsonObject name = new JsonObject();
        name.addProperty("name", "bob's help");
        String room = matrix("bob", "POST", "/createRoom", name).get("room_id").getAsString();
        JsonObject left = JsonParser.parseString(send("POST", "/api/v1/swan/workorder/guestbooks", token("bob"),
                "{\"question\":\"How do I open an account?\",\"roomId\":\"" + room
                        + "\",\"retailId\":\"@bob:localhost\",\"phone\":\"13800000002\",\"email\":null}")).getAsJsonObject();
        String orderId = left.get("orderId").getAsString();

        // The work bench's grab pool.
        ServiceFactory.getInstance().getSwanManager().orderActivity(app, 1);
        OrderActivity pool = Robolectric.buildActivity(OrderActivity.class, started(OrderActivity.class)).setup().get();
        ViewPager pager = pool.findViewById(R.id.viewPager);
        await("the order types", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        OrderTabFragment tabs = (OrderTabFragment) pool.getSupportFragmentManager().getFragments().get(0);
        await("the all-types page", () -> !tabs.getChildFragmentManager().getFragments().isEmpty());
        Fragment all = tabs.getChildFragmentManager().getFragments().get(0);
        assertEquals(OrderFragment.class, all.getClass());
        await("the waiting order", () -> all.getView() != null && all.getView().findViewById(R.id.recyclerView) != null
                && ((RecyclerView) all.getView().findViewById(R.id.recyclerView)).getChildCount() == 1);
        RecyclerView list = all.getView().findViewById(R.id.recyclerView);
        assertEquals("留言工单", ((TextView) list.getChildAt(0).findViewById(R.id.orderType)).getText().toString());
        assertEquals("How do I open an account?",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_content)).getText().toString());

        // The order's details, grabbed there: alice joins bob's room and answers the message.
        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(pool).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
        click(detail.findViewById(R.id.confirmOrder));
        await("the reply screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent replyIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyMessageActivity.class.getName(), replyIntent.getComponent().getClassName());
        assertTrue(matrix("bob", "GET", "/rooms/" + room + "/joined_members", null)
                .getAsJsonObject("joined").has("@alice:localhost"));

        ReplyMessageActivity reply = Robolectric.buildActivity(ReplyMessageActivity.class, replyIntent).setup().get();
        assertEquals("How do I open an account?", ((TextView) reply.findViewById(R.id.et_question)).getText().toString());
        ((EditText) reply.findViewById(R.id.et_answer)).setText("At any branch, with your ID card.");
        Toolbar bar = reply.findViewById(R.id.tb_reply);
        // The answer is read after a 200 ms pause in typing.
        idle(300);
        await("the reply action", () -> bar.getMenu().findItem(R.id.reply) != null && bar.getMenu().findItem(R.id.reply).isEnabled());
        bar.getMenu().performIdentifierAction(R.id.reply, 0);
        await("the reply sent", reply::isFinishing);
        JsonObject order = JsonParser.parseString(get("/api/v1/swan/workorder/orders/" + orderId, token("alice")))
                .getAsJsonObject();
        assertEquals("At any branch, with your ID card.", order.get("answer").getAsString());
        assertEquals(3, order.get("orderStatus").getAsInt());
    }

    /** alice hands an order of hers to bob from the room's transfer screen; the room gets RESULT_OK. */
    @Test
    public void anOrderIsTransferredToAColleague() throws Exception {
        loggedIn("alice", "alice-pass");
        JsonObject name = new JsonObject();
        name.addProperty("name", "carol's help");
        String room = matrix("carol", "POST", "/createRoom", name).get("room_id").getAsString();
        String orderId = JsonParser.parseString(send("POST", "/api/v1/swan/workorder/guestbooks", token("carol"),
                "{\"question\":\"A fund question\",\"roomId\":\"" + room + "\",\"retailId\":\"@carol:localhost\",\"phone\":\"13800000003\"}"))
                .getAsJsonObject().get("orderId").getAsString();
        send("POST", "/api/v1/swan/bot/dispatch/" + orderId + "/rush", token("alice"),
                "{\"orderId\":\"" + orderId + "\",\"staffId\":\"@alice:localhost\",\"token\":\"\"}");

        // As the room's transfer action opens it.
        ARouter.getInstance().build("/finocustomerservice/turnOrderActivity").withString("roomId", room)
                .withString("retailId", "@carol:localhost").withString("orderId", orderId).navigation(app);
        TurnOrderActivity turn = Robolectric.buildActivity(TurnOrderActivity.class, started(TurnOrderActivity.class)).setup().get();
        click(turn.findViewById(R.id.ll_turn_staff));
        Intent staffIntent = shadowOf(turn).getNextStartedActivity();
        assertEquals(TurnToStaffActivity.class.getName(), staffIntent.getComponent().getClassName());
        TurnToStaffActivity staff = Robolectric.buildActivity(TurnToStaffActivity.class, staffIntent).setup().get();
        Fragment people = staff.getSupportFragmentManager().findFragmentByTag(StaffFragment.class.getName());
        // Colleagues only: bob and carol, not alice herself.
        await("the colleagues", () -> people.getView() != null
                && ((RecyclerView) people.getView().findViewById(R.id.rv_person)).getChildCount() == 2);
        RecyclerView list = people.getView().findViewById(R.id.rv_person);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.tv_person_name)).getText().toString());
        click(list.getChildAt(0));
        assertEquals("已选择1个同事", ((TextView) staff.findViewById(R.id.tv_selected_desc)).getText().toString());
        click(staff.findViewById(R.id.bt_confirm));
        await("the transfer", () -> staff.isFinishing() && turn.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(turn).getResultCode());
        JsonObject order = JsonParser.parseString(get("/api/v1/swan/workorder/orders/" + orderId, token("bob"))).getAsJsonObject();
        assertEquals("@bob:localhost", order.get("staffId").getAsString());
    }

    /** alice adds a chat question to the knowledge base herself, answers it with a group, and it is found as similar. */
    @Test
    public void aChatQuestionIsAnsweredIntoTheKnowledgeBase() throws Exception {
        loggedIn("alice", "alice-pass");
        // As the chat's "add to knowledge" action opens the editor choice.
        ARouter.getInstance().build("/finocustomerservice/editorSelectActivity").withString("roomId", "!none:localhost")
                .withString("retailId", "@bob:localhost").withString("orderId", "").withString("question", "What is a fund?")
                .navigation(app);
        EditorSelectActivity select = Robolectric.buildActivity(EditorSelectActivity.class, started(EditorSelectActivity.class)).setup().get();
        click(select.findViewById(R.id.ll_self_edit));
        await("the answer screen", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent answerIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answerIntent.getComponent().getClassName());
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, answerIntent).setup().get();
        assertEquals("What is a fund?", ((TextView) answer.findViewById(R.id.tv_question_title)).getText().toString());

        // The answer, written in the editor.
        click(answer.findViewById(R.id.rl_answer));
        Intent editIntent = shadowOf(answer).getNextStartedActivity();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_edit_answer)).setText("A fund pools the money of many investors.");
        Toolbar editBar = edit.findViewById(R.id.tb_edit_answer);
        await("the save action", () -> editBar.getMenu().findItem(R.id.save) != null && editBar.getMenu().findItem(R.id.save).isEnabled());
        editBar.getMenu().performIdentifierAction(R.id.save, 0);
        await("the edited answer", edit::isFinishing);
        shadowOf(answer).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // The group, picked from the knowledge groups.
        click(answer.findViewById(R.id.ci_group));
        Intent groupIntent = shadowOf(answer).getNextStartedActivity();
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, groupIntent).setup().get();
        RecyclerView groupList = groups.findViewById(R.id.rv_grouping);
        await("the groups", () -> groupList.getChildCount() == 2);
        click(groupList.getChildAt(0));
        assertTrue(groups.isFinishing());
        shadowOf(answer).receiveResult(groupIntent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());

        click(answer.findViewById(R.id.bt_submit_review));
        await("the confirmation", () -> shadowOf(answer).peekNextStartedActivity() != null);
        assertEquals(CommitOkActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
        JsonObject similar = JsonParser.parseString(get("/api/v1/swan/knowledge/search/similarity?question=What%20is%20a%20fund&size=5",
                token("carol"))).getAsJsonObject();
        assertEquals(1, similar.get("total").getAsInt());
        assertEquals("What is a fund?", similar.getAsJsonArray("result").get(0).getAsJsonObject().get("standardQuestion").getAsString());
    }

    /** A GET at the stand-in server as the token's user; answers the body. */
    private String get(String path, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(serverUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A seed user's access token at the stand-in homeserver. */
    private String token(String user) throws Exception {
        return JsonParser.parseString(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}"))
                .getAsJsonObject().get("access_token").getAsString();
    }
}
