package com.syvonix.finochat.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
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

    /** A refresh asked for while the answer of the last one is handed out is shared by later callers: no second request with the same refresh token. */
    @Test
    public void aRefreshAskedForWhileTheLastOneAnswersIsShared() throws Exception {
        loggedIn("alice", "alice-pass");
        org.gallarel.androidsdk.HomeServerConnectionConfig config = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getHomeServerConfig();
        android.os.Handler tokenThread = org.robolectric.util.ReflectionHelpers.getStaticField(TokenManager.class, "handler");
        java.util.concurrent.atomic.AtomicReference<Object> second = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.concurrent.atomic.AtomicReference<Object> third = new java.util.concurrent.atomic.AtomicReference<>();
        TokenManager.INSTANCE.refreshToken(config).subscribe(answer -> {
            // A caller that refreshes again on the answer; another caller comes right after the first refresh ends.
            second.set(TokenManager.INSTANCE.refreshToken(config));
            tokenThread.postAtFrontOfQueue(() -> third.set(TokenManager.INSTANCE.refreshToken(config)));
        });
        await("the third caller", () -> third.get() != null);
        org.junit.Assert.assertSame(second.get(), third.get());
    }
    /** The refreshing alarm of the token manager (scheduled after each refresh), if any. */
    private org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm refreshAlarm() {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.AlarmManager.class)).getScheduledAlarms()) {
            if (RefreshTokenBroadcastReceiver.ACTION.equals(org.robolectric.Shadows.shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    /** A refresh schedules the next one ten minutes before the new token's hour ends; the alarm's broadcast reaches the receiver, which refreshes again. */
    @Test
    public void aRefreshSchedulesTheNextByAlarmAndItsReceiverRefreshes() throws Exception {
        java.lang.reflect.Field registered = TokenManager.class.getDeclaredField("hasRegister");
        registered.setAccessible(true);
        // As in a new process: the receiver is registered with this app.
        registered.set(null, false);
        try {
            loggedIn("alice", "alice-pass");
            Credentials credentials = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials();
            credentials.accessToken = "expired";
            RetrofitUtil.apiService().getOrgProfile(credentials.userId, credentials.userId).blockingFirst();
            await("the next refresh scheduled", () -> refreshAlarm() != null);
            long due = credentials.refreshTime + 3600 * 1000 - 10 * 60 * 1000;
            assertTrue(Math.abs(refreshAlarm().getTriggerAtMs() - due) < 1000);

            String token = credentials.accessToken;
            refreshAlarm().operation.send();
            await("the token refreshed by the alarm", () -> !token.equals(credentials.accessToken));
        } finally {
            registered.set(null, false);
        }
    }
}
