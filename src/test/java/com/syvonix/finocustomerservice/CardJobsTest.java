package com.syvonix.finocustomerservice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.card.CustomerCardView;
import com.syvonix.finocustomerservice.card.StaffCardView;
import com.syvonix.finocustomerservice.work.CommonActivity;
import com.syvonix.finocustomerserviceapi.ConsultService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cards the chat room puts on top: the customer's card for the staff member, the staff member's for the customer. */
public class CardJobsTest extends AppStart {

    @Test
    public void theStaffMemberSeesTheCustomersCardAndOpensTheirProfile() throws Exception {
        loggedIn("alice", "alice-pass");
        // the room the card goes on top of
        Activity room = Robolectric.buildActivity(CommonActivity.class).setup().get();
        AtomicReference<View> card = new AtomicReference<>();
        AtomicReference<String> level = new AtomicReference<>();
        ARouter.getInstance().navigation(ConsultService.class).createBusinessCard(room, "@bob:localhost", false, null,
                (view, info) -> {
                    card.set(view);
                    level.set(info);
                    return Unit.INSTANCE;
                });
        await("bob's card", () -> card.get() != null);
        assertTrue(card.get() instanceof CustomerCardView);
        assertEquals("交易客户", level.get());
        assertTrue(texts(card.get()).contains("Bob"));

        click(card.get());
        Intent applet = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, applet.getAction());
        assertTrue(applet.getData().toString(), applet.getData().toString()
                .startsWith("finochatapp://applet/appid/adviser_zone?path=/pages/visitor/visitor-detail&query=fcid%3D%40bob%3Alocalhost"));
    }

    @Test
    public void theCustomerSeesTheStaffMembersCardAndEvaluates() throws Exception {
        send("POST", "/api/v1/swan/bot/dispatch/queue", login("bob"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"!r1:localhost\",\"question\":\"my fund\"}");
        storeSession("bob", "bob-pass");
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
        AtomicReference<View> card = new AtomicReference<>();
        AtomicBoolean evaluate = new AtomicBoolean();
        ARouter.getInstance().navigation(ConsultService.class).createBusinessCard(app, "@alice:localhost", false,
                () -> {
                    evaluate.set(true);
                    return Unit.INSTANCE;
                },
                (view, info) -> {
                    card.set(view);
                    return Unit.INSTANCE;
                });
        await("alice's card", () -> card.get() != null);
        assertTrue(card.get() instanceof StaffCardView);
        // alice has served one order, for one customer
        assertTrue(texts(card.get()).contains("Alice"));
        assertEquals(1, ((StaffCardView) card.get()).getStaff().getOrderSum());
        click(card.get().findViewById(R.id.evaluate));
        assertTrue(evaluate.get());
    }

    String login(String user) throws Exception {
        return send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
