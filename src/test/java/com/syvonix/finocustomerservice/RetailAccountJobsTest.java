package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvonix.finochat.components.utils.gson.UriInOut;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.mine.FundsAccountActivity;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The retail app's me tab for a trade account: its id, its funds, and the funds-account view. */
public class RetailAccountJobsTest extends AppStart {

    @Test
    public void aTradeAccountSeesItsIdAndFunds() throws Exception {
        // bob's trade account logged in (as the trade login screen does) and kept in the app's login storage.
        String login = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"T10002\",\"password\":\"bob-pass\",\"account_type\":\"trade\"}");
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse(serverUrl()));
        config.setCredentials(new Gson().fromJson(login, Credentials.class));
        writePrefs("PREFS_MODULE_LOGIN", Collections.singletonMap("KEY_CONNECTION_CONFIG",
                new GsonBuilder().registerTypeAdapter(Uri.class, new UriInOut()).create().toJson(Collections.singletonList(config))));
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());

        Fragment me = (Fragment) ARouter.getInstance().build("/finocustomerservice/retailFragment").navigation();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        assertEquals("T10002", text(host.findViewById(R.id.tv_retail_id)));
        await("the funds", () -> "0.00".equals(text(host.findViewById(R.id.funds_details_totalAssets_value_tv))));

        // the funds block of a phone or trade account
        click(((ViewGroup) host.findViewById(R.id.rl_retail_info_detail_phone_or_trade)).getChildAt(0));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(FundsAccountActivity.class.getName(), next.getComponent().getClassName());
        FundsAccountActivity funds = Robolectric.buildActivity(FundsAccountActivity.class, next).setup().get();
        await("the account's funds", () -> "0.00".equals(text(funds.findViewById(R.id.tv_funds_account_totalAssets))));
        assertEquals("T10002", text(funds.findViewById(R.id.tv_funds_account_id)));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }
}
