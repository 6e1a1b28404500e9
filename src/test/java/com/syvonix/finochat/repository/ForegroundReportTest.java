package com.syvonix.finochat.repository;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import org.gallarel.androidsdk.MXSession;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app tells the homeserver when it goes to the background and comes back (foreground_state). */
public class ForegroundReportTest extends AppStart {

    private Integer reported() {
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        return server.foregroundState(session.getMyUserId(), session.getCredentials().deviceId);
    }

    @Test
    public void backgroundAndForegroundAreReportedToTheServer() throws Exception {
        loggedIn("alice", "alice-pass");
        ActivityController<StaffHomeActivity> home = Robolectric.buildActivity(StaffHomeActivity.class).setup();
        home.pause().stop();
        idle(600);
        await("the background report", () -> Integer.valueOf(2).equals(reported()));
        home.start().resume();
        await("the foreground report", () -> Integer.valueOf(1).equals(reported()));
    }
}
