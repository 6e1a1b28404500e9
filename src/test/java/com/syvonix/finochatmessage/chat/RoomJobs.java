// Test support for the room's job tests (not a test): the steps and lookups they share.
package com.syvonix.finochatmessage.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public abstract class RoomJobs extends AppStart {

    /** The room's screen as the app opens it (alice logged in first, if no app runs yet), once alice has the room. */
    protected ActivityController<RoomActivity> openRoom(String roomId) throws Exception {
        if (app == null) loggedIn("alice", "alice-pass");
        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        return Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup();
    }

    /** The first text view under v whose text is the given one, or null. */
    protected static View findText(View v, String text) {
        return findText(v, (Predicate<String>) text::equals);
    }

    /** The first text view under v whose text passes the test, or null. */
    protected static View findText(View v, Predicate<String> test) {
        if (v instanceof TextView && test.test(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
