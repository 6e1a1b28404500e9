package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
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
import com.syvonix.finocustomerservice.orders.knowledge.MergeActivity;
import com.syvonix.finocustomerservice.orders.knowledge.MergeKnowledgeActivity;
import com.syvonix.finocustomerservice.orders.knowledge.SelectStaffActivity;
import com.syvonix.finocustomerservice.orders.leavemessage.ReplyMessageActivity;
import com.syvonix.finocustomerservice.model.FunctionItemKt;
import com.syvonix.finocustomerservice.work.CommonActivity;
import com.syvonix.finocustomerservice.orders.transorder.GroupListFragment;
import com.syvonix.finocustomerservice.orders.transorder.StaffFragment;
import com.syvonix.finocustomerservice.orders.transorder.TurnToGroupActivity;
import com.syvonix.finocustomerservice.orders.transorder.TurnOrderActivity;
import com.syvonix.finocustomerservice.orders.transorder.TurnToStaffActivity;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

        RecyclerView list = poolsOneOrder();
        assertEquals("留言工单", ((TextView) list.getChildAt(0).findViewById(R.id.orderType)).getText().toString());
        assertEquals("How do I open an account?",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_content)).getText().toString());

        // The order's details, grabbed there: alice joins bob's room and answers the message.
        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(app).getNextStartedActivity();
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

    /** The work bench's grab pool's all-types list, once its one waiting order shows. */
    private RecyclerView poolsOneOrder() {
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
        return all.getView().findViewById(R.id.recyclerView);
    }

    /** With nobody online bob's consult waits in the pool; alice grabs it there, joins his room, and its chat opens. */
    @Test
    public void aGrabbedConsultOpensItsChatRoom() throws Exception {
        loggedIn("alice", "alice-pass");
        send("PUT", "/api/v1/swan/manager/online/@alice:localhost", token("alice"), "{\"online\":false}");
        send("PUT", "/api/v1/swan/manager/online/@carol:localhost", token("carol"), "{\"online\":false}");
        JsonObject name = new JsonObject();
        name.addProperty("name", "bob's help");
        String room = matrix("bob", "POST", "/createRoom", name).get("room_id").getAsString();
        send("POST", "/api/v1/swan/bot/dispatch/queue", token("bob"), "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + room
                + "\",\"question\":\"{\\\"msgtype\\\":\\\"m.text\\\",\\\"body\\\":\\\"my fund\\\"}\"}");
        click(poolsOneOrder().getChildAt(0));
        org.robolectric.android.controller.ActivityController<OrderDetailActivity> detail =
                Robolectric.buildActivity(OrderDetailActivity.class, started(OrderDetailActivity.class)).setup();
        click(detail.get().findViewById(R.id.confirmOrder));
        Intent[] next = new Intent[1];
        await("the chat room", () -> {
            // As Android does, a finished detail screen is destroyed.
            if (detail.get().isFinishing() && !detail.get().isDestroyed()) detail.pause().stop().destroy();
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(room, next[0].getStringExtra("roomId"));
    }

    /** alice hands an order of hers to bob from the room's transfer screen; the room gets RESULT_OK. */
    @Test
    public void anOrderIsTransferredToAColleague() throws Exception {
        String orderId = aliceOrder();
        TurnOrderActivity turn = turnOrder(orderId);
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

    /** From a dispatch room, alice hands the consult order the dispatch queue gave her to bob, who joins the room. */
    @Test
    public void aDispatchRoomsOrderIsTransferredToAColleague() throws Exception {
        loggedIn("alice", "alice-pass");
        room = groupRoom("carol");
        String orderId = JsonParser.parseString(send("POST", "/api/v1/swan/bot/dispatch/queue", token("carol"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + room + "\",\"question\":\"my fund\"}")).getAsJsonObject().get("orderId").getAsString();
        TurnOrderActivity turn = turnOrder(orderId);
        click(turn.findViewById(R.id.ll_turn_staff));
        TurnToStaffActivity staff = Robolectric.buildActivity(TurnToStaffActivity.class, shadowOf(turn).getNextStartedActivity()).setup().get();
        Fragment people = staff.getSupportFragmentManager().findFragmentByTag(StaffFragment.class.getName());
        await("the colleagues", () -> people.getView() != null
                && ((RecyclerView) people.getView().findViewById(R.id.rv_person)).getChildCount() == 2);
        click(((RecyclerView) people.getView().findViewById(R.id.rv_person)).getChildAt(0));
        click(staff.findViewById(R.id.bt_confirm));
        await("the transfer", () -> staff.isFinishing() && turn.isFinishing());
        assertEquals("@bob:localhost", JsonParser.parseString(get("/api/v1/swan/workorder/orders/" + orderId, token("bob")))
                .getAsJsonObject().get("staffId").getAsString());
        assertTrue(matrix("carol", "GET", "/rooms/" + room + "/joined_members", null).getAsJsonObject("joined").has("@bob:localhost"));
    }

    /** alice hands an order of hers to a group (Other Co., whose online member is bob) from the room's transfer screen. */
    @Test
    public void anOrderIsTransferredToAGroup() throws Exception {
        String orderId = aliceOrder();
        TurnOrderActivity turn = turnOrder(orderId);
        click(turn.findViewById(R.id.ll_turn_group));
        TurnToGroupActivity groups = Robolectric.buildActivity(TurnToGroupActivity.class, shadowOf(turn).getNextStartedActivity()).setup().get();
        Fragment list = groups.getSupportFragmentManager().findFragmentByTag(GroupListFragment.class.getName());
        await("the groups", () -> list.getView() != null
                && ((RecyclerView) list.getView().findViewById(R.id.rv_group)).getChildCount() == 2);
        RecyclerView rows = list.getView().findViewById(R.id.rv_group);
        assertEquals("Other Co.", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_group)).getText().toString());
        click(rows.getChildAt(1));
        assertEquals("已选择1个小组", ((TextView) groups.findViewById(R.id.tv_selected_desc)).getText().toString());
        click(groups.findViewById(R.id.bt_confirm));
        await("the transfer", () -> groups.isFinishing() && turn.isFinishing());
        JsonObject order = JsonParser.parseString(get("/api/v1/swan/workorder/orders/" + orderId, token("bob"))).getAsJsonObject();
        assertEquals("@bob:localhost", order.get("staffId").getAsString());
    }

    /** With the server out of reach the transfer screens' online lists can't load: neither screen stays loading. */
    @Test
    public void theTransferScreensStopLoadingWhenTheServerIsOutOfReach() throws Exception {
        TurnOrderActivity turn = turnOrder(aliceOrder());
        click(turn.findViewById(R.id.ll_turn_group));
        Intent groupsIntent = shadowOf(turn).getNextStartedActivity();
        click(turn.findViewById(R.id.ll_turn_staff));
        Intent staffIntent = shadowOf(turn).getNextStartedActivity();
        server.stop();
        Robolectric.buildActivity(TurnToGroupActivity.class, groupsIntent).setup();
        android.app.Dialog groupsLoading = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(TurnToStaffActivity.class, staffIntent).setup();
        android.app.Dialog staffLoading = ShadowDialog.getLatestDialog();
        await("the loading ended", () -> !groupsLoading.isShowing() && !staffLoading.isShowing());
    }

    /** An order of alice's waits in her backlog (the work bench's backlog item). */
    @Test
    public void anOrderOfHersWaitsInTheBacklog() throws Exception {
        aliceOrder();
        // The work bench's screen, where the item is tapped.
        FunctionItemKt.respond(Robolectric.buildActivity(CommonActivity.class).setup().get(), FunctionItemKt.getBackLogItem(), null);
        OrderActivity backlog = Robolectric.buildActivity(OrderActivity.class, started(OrderActivity.class)).setup().get();
        OrderTabFragment tabs = (OrderTabFragment) backlog.getSupportFragmentManager().getFragments().get(0);
        await("the all-types page", () -> !tabs.getChildFragmentManager().getFragments().isEmpty());
        Fragment all = tabs.getChildFragmentManager().getFragments().get(0);
        await("the order", () -> all.getView() != null && all.getView().findViewById(R.id.recyclerView) != null
                && ((RecyclerView) all.getView().findViewById(R.id.recyclerView)).getChildCount() == 1);
        RecyclerView list = all.getView().findViewById(R.id.recyclerView);
        assertEquals("A fund question", ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }

    /** A chat question the knowledge base already answers is merged into that entry from its answer screen. */
    @Test
    public void aDuplicateQuestionIsMergedIntoTheKnowledgeBase() throws Exception {
        loggedIn("alice", "alice-pass");
        // The knowledge base's entry: an earlier question alice answered.
        String first = JsonParser.parseString(send("POST", "/api/v1/swan/workorder/knowledge", token("alice"),
                "{\"question\":\"What is a fund?\",\"staffId\":\"@alice:localhost\"}")).getAsJsonObject().get("orderId").getAsString();
        send("POST", "/api/v1/swan/workorder/knowledge/" + first + "/reply", token("alice"),
                "{\"standard\":\"What is a fund?\",\"answer\":\"A fund pools the money of many investors.\"}");

        ARouter.getInstance().build("/finocustomerservice/editorSelectActivity").withString("roomId", "!none:localhost")
                .withString("retailId", "@bob:localhost").withString("orderId", "").withString("question", "What is a fund")
                .navigation(app);
        EditorSelectActivity select = Robolectric.buildActivity(EditorSelectActivity.class, started(EditorSelectActivity.class)).setup().get();
        click(select.findViewById(R.id.ll_self_edit));
        await("the answer screen", () -> shadowOf(select).peekNextStartedActivity() != null);
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        TextView similar = answer.findViewById(R.id.tv_similarity_reference);
        await("the similar entry", () -> "相似问题参考(1)".contentEquals(similar.getText()));
        click(similar);
        MergeKnowledgeActivity entries = Robolectric.buildActivity(MergeKnowledgeActivity.class, shadowOf(answer).getNextStartedActivity()).setup().get();
        RecyclerView list = entries.findViewById(R.id.rv_question);
        ConsultJobsTest.laidOut(list);
        click(list.getChildAt(0));
        MergeActivity merge = Robolectric.buildActivity(MergeActivity.class, shadowOf(entries).getNextStartedActivity()).setup().get();
        click(merge.findViewById(R.id.bt_merge));
        await("the merge", merge::isFinishing);
        // The merged question's order is closed with it.
        String second = answer.getIntent().<com.syvonix.finocustomerservice.model.WorkOrder>getParcelableExtra("order").getOrderId();
        String alice = token("alice");
        await("the order closed", () -> {
            try {
                return JsonParser.parseString(get("/api/v1/swan/workorder/orders/" + second, alice)).getAsJsonObject().get("orderStatus").getAsInt() == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** alice hands a chat question to a colleague for the knowledge base: the knowledge order waits in bob's backlog. */
    @Test
    public void aChatQuestionIsHandedToAColleagueForTheKnowledgeBase() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finocustomerservice/editorSelectActivity").withString("roomId", "!none:localhost")
                .withString("retailId", "@carol:localhost").withString("orderId", "").withString("question", "Is a fund safe?")
                .navigation(app);
        EditorSelectActivity select = Robolectric.buildActivity(EditorSelectActivity.class, started(EditorSelectActivity.class)).setup().get();
        click(select.findViewById(R.id.ll_select_friends));
        SelectStaffActivity staff = Robolectric.buildActivity(SelectStaffActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        Fragment people = staff.getSupportFragmentManager().findFragmentByTag(StaffFragment.class.getName());
        await("the colleagues", () -> people.getView() != null
                && ((RecyclerView) people.getView().findViewById(R.id.rv_person)).getChildCount() == 2);
        click(((RecyclerView) people.getView().findViewById(R.id.rv_person)).getChildAt(0));
        click(staff.findViewById(R.id.bt_confirm));
        await("the handed question", () -> staff.isFinishing() && select.isFinishing());
        JsonObject backlog = JsonParser.parseString(get("/api/v1/swan/workorder/staffs/@bob:localhost/deliver", token("bob"))).getAsJsonObject();
        assertEquals("Is a fund safe?", backlog.getAsJsonArray("records").get(0).getAsJsonObject().get("question").getAsString());
    }

    /** carol's leave-message order, grabbed by alice (logged in); answers its id. */
    private String aliceOrder() throws Exception {
        loggedIn("alice", "alice-pass");
        JsonObject name = new JsonObject();
        name.addProperty("name", "carol's help");
        room = matrix("carol", "POST", "/createRoom", name).get("room_id").getAsString();
        String orderId = JsonParser.parseString(send("POST", "/api/v1/swan/workorder/guestbooks", token("carol"),
                "{\"question\":\"A fund question\",\"roomId\":\"" + room + "\",\"retailId\":\"@carol:localhost\",\"phone\":\"13800000003\"}"))
                .getAsJsonObject().get("orderId").getAsString();
        send("POST", "/api/v1/swan/bot/dispatch/" + orderId + "/rush", token("alice"),
                "{\"orderId\":\"" + orderId + "\",\"staffId\":\"@alice:localhost\",\"token\":\"\"}");
        return orderId;
    }

    private String room;

    /** The order's transfer screen, as the room's transfer action opens it. */
    private TurnOrderActivity turnOrder(String orderId) {
        ARouter.getInstance().build("/finocustomerservice/turnOrderActivity").withString("roomId", room)
                .withString("retailId", "@carol:localhost").withString("orderId", orderId).navigation(app);
        return Robolectric.buildActivity(TurnOrderActivity.class, started(TurnOrderActivity.class)).setup().get();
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

        // A validity window: switched on it needs both times, the end after the start (an hour's wheels).
        click(answer.findViewById(R.id.valid_time));
        TextView hint = answer.findViewById(R.id.tv_time_hint);
        assertEquals(answer.getString(R.string.input_start_time), hint.getText().toString());
        click(answer.findViewById(R.id.ci_start_time));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        click(answer.findViewById(R.id.ci_due_time));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        assertEquals(answer.getString(R.string.start_later_than_end), hint.getText().toString());
        // The end a day later: the user turns the day wheel.
        click(answer.findViewById(R.id.ci_due_time));
        NumberPicker day = (NumberPicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pickerview_wheels)).getChildAt(2);
        shadowOf(day).getOnValueChangeListener().onValueChange(day, day.getValue(), day.getValue() + 1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        assertEquals(android.view.View.GONE, answer.findViewById(R.id.ll_hint).getVisibility());

        click(answer.findViewById(R.id.bt_submit_review));
        await("the confirmation", () -> shadowOf(answer).peekNextStartedActivity() != null);
        assertEquals(CommitOkActivity.class.getName(), shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
        JsonObject similar = JsonParser.parseString(get("/api/v1/swan/knowledge/search/similarity?question=What%20is%20a%20fund&size=5",
                token("carol"))).getAsJsonObject();
        assertEquals(1, similar.get("total").getAsInt());
        assertEquals("What is a fund?", similar.getAsJsonArray("result").get(0).getAsJsonObject().get("standardQuestion").getAsString());
        com.google.gson.JsonArray expire = JsonParser.parseString(get("/api/v1/swan/knowledge/search/%E5%85%A8%E9%83%A8/fund", token("carol")))
                .getAsJsonObject().getAsJsonObject("result").getAsJsonArray("source").get(0).getAsJsonObject().getAsJsonArray("expire");
        java.util.Calendar dayLater = java.util.Calendar.getInstance();
        dayLater.setTimeInMillis(expire.get(0).getAsLong());
        dayLater.add(java.util.Calendar.DAY_OF_MONTH, 1);
        assertEquals(dayLater.getTimeInMillis(), expire.get(1).getAsLong());
    }

    /** alice picks a group for her answer, opens the groups again and goes back: the answer is filed under the picked group. */
    @Test
    public void goingBackFromTheGroupsKeepsThePickedGroup() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finocustomerservice/editorSelectActivity").withString("roomId", "!none:localhost")
                .withString("retailId", "@bob:localhost").withString("orderId", "").withString("question", "What is a fund?")
                .navigation(app);
        EditorSelectActivity select = Robolectric.buildActivity(EditorSelectActivity.class, started(EditorSelectActivity.class)).setup().get();
        click(select.findViewById(R.id.ll_self_edit));
        await("the answer screen", () -> shadowOf(select).peekNextStartedActivity() != null);
        AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        click(answer.findViewById(R.id.rl_answer));
        Intent editIntent = shadowOf(answer).getNextStartedActivity();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_edit_answer)).setText("A fund pools the money of many investors.");
        Toolbar editBar = edit.findViewById(R.id.tb_edit_answer);
        await("the save action", () -> editBar.getMenu().findItem(R.id.save) != null && editBar.getMenu().findItem(R.id.save).isEnabled());
        editBar.getMenu().performIdentifierAction(R.id.save, 0);
        shadowOf(answer).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        click(answer.findViewById(R.id.ci_group));
        Intent groupIntent = shadowOf(answer).getNextStartedActivity();
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, groupIntent).setup().get();
        RecyclerView groupList = groups.findViewById(R.id.rv_grouping);
        await("the groups", () -> groupList.getChildCount() == 2);
        click(groupList.getChildAt(0));
        shadowOf(answer).receiveResult(groupIntent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        String picked = ((TextView) groupList.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();

        click(answer.findViewById(R.id.ci_group));
        Intent again = shadowOf(answer).getNextStartedActivity();
        GroupActivity back = Robolectric.buildActivity(GroupActivity.class, again).setup().get();
        back.onBackPressed();
        shadowOf(answer).receiveResult(again, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        click(answer.findViewById(R.id.bt_submit_review));
        await("the confirmation", () -> shadowOf(answer).peekNextStartedActivity() != null);
        assertEquals(picked, JsonParser.parseString(get("/api/v1/swan/knowledge/search/%E5%85%A8%E9%83%A8/fund", token("carol")))
                .getAsJsonObject().getAsJsonObject("result").getAsJsonArray("source").get(0).getAsJsonObject().get("group").getAsString());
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
