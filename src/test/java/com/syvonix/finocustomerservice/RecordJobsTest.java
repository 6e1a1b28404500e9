package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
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

/** My service records: an order bob's consult request gave alice, listed under the all-types tab and opened. */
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
