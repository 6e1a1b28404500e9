package com.syvonix.finochat.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;

import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.HttpException;

/** A REST call refused with 401 refreshes the session's token and is sent again; a refused refresh asks the user to log in again. */
public class TokenRefreshTest extends AppStart {

    @Test
    public void refusedCallRefreshesTheTokenOrAsksToLogInAgain() throws Exception {
        loggedIn("alice", "alice-pass");
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Credentials credentials = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials();
        String refreshToken = credentials.refreshToken;
        credentials.accessToken = "expired";

        RetrofitUtil.apiService().getOrgProfile(credentials.userId, credentials.userId).blockingFirst();
        assertNotEquals("expired", credentials.accessToken);
        assertNotEquals(refreshToken, credentials.refreshToken);

        credentials.accessToken = "expired";
        credentials.refreshToken = "expired too";
        try {
            RetrofitUtil.apiService().getOrgProfile(credentials.userId, credentials.userId).blockingFirst();
            fail("a stale session was served");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        await("the log-in-again dialog", () -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("很抱歉，您的登录信息已过期，建议您重新登录", message.getText().toString());
    }
}
