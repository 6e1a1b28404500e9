/*
 * Reports the local user's typing state to the room and shows who else is typing in the activity
 * title. In group rooms both do nothing unless group typing is enabled in the app options.
 * sendTyping(true) sends a typing notice with a 20000 ms timeout and arms a 10000 ms Timer, and
 * further true calls in that window only refresh lastTypingSentTime. When the timer fires it
 * resends depending on whether that timestamp is still set. sendTyping(false) and stopTyping
 * cancel the timer and report that typing stopped.
 */
package com.syvonix.finochatmessage.capture;

import android.app.Activity;
import android.text.TextUtils;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.RoomMember;

/**
 * A util class to implement typing events
 */
public class RoomTypingHelper {
    private static final String LOG_TAG = "RoomTypingHelper";

    // the typing timer
    private Timer typingTimer = null;
    // the typing timer task
    private TimerTask typingTask;
    /**
     * Zero means no typing notice is outstanding. It is set when typing starts or is refreshed,
     * cleared on a successful send or any stop, and read when the timer fires.
     */
    private long lastTypingSentTime = 0;
    private RoomActivity activity;
    private Room room;
    private MXSession session;
    /**
     * Read once at construction from the service factory singleton.
     */
    private FinoChatOption options = ServiceFactory.getInstance().getOptions();

    public RoomTypingHelper(RoomActivity activity, Room room, MXSession session) {
        this.activity = activity;
        this.room = room;
        this.session = session;
    }

    /**
     * Cancel the typing timer and tell the server that the user stopped typing
     * if a typing event has been reported.
     */
    public void stopTyping() {
        if (null != typingTask) {
            typingTask.cancel();
            typingTask = null;
        }

        if (null != typingTimer) {
            typingTimer.cancel();
            typingTimer = null;
        }

        // A stop is sent only while a typing notice is still outstanding, with timeout -1, the
        // same value sendTyping uses for a stop.
        if (0 != lastTypingSentTime) {
            lastTypingSentTime = 0;
            room.sendTypingNotification(false, -1, new SimpleApiCallback<Void>((Activity) null) {
            });
        }
    }

    /**
     * Send a typing notification.
     *
     * @param isTyping true if the user is typing
     */
    public void sendTyping(final boolean isTyping) {
        if (!room.getState().is_direct && !options.appConfig.chat.groupTyping) {
            return;
        }
        boolean sendTypingStatus = isTyping;
        int timerTimeoutInMs = -1;

        if (isTyping) {
            // a timer is already running
            if (null != typingTimer) {
                // Refresh date of last observed typing
                System.currentTimeMillis();
                lastTypingSentTime = System.currentTimeMillis();

                return;
            }

            long now = System.currentTimeMillis();
            int remainingTimeInMs;

            if (0 != lastTypingSentTime) {
                long lastTypingAge = now - lastTypingSentTime;
                // Example: a notice sent 3000 ms ago leaves 7000; one sent 12000 ms ago leaves 0,
                // which becomes a stop notice below. The timer is still always scheduled for 10000
                // ms.
                remainingTimeInMs = lastTypingAge < 10000 ? (int) (10000 - lastTypingAge) : 0;
            } else {
                lastTypingSentTime = now;
                remainingTimeInMs = 10000;
            }

            if (remainingTimeInMs > 0) {
                // schedule a notification to cancel the typing
                typingTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's thread. LOG_TAG serves as a lock shared with the
                        // scheduling block below, and the nested sendTyping re-enters it when it
                        // arms a new timer.
                        synchronized (LOG_TAG) {
                            if (null != typingTask) {
                                typingTask.cancel();
                                typingTask = null;
                            }

                            if (null != typingTimer) {
                                typingTimer.cancel();
                                typingTimer = null;
                            }

                            // If the timestamp is still set, because typing continued after the
                            // last successful send or that send never succeeded, typing is re-sent
                            // and a new timer armed; otherwise a stop notice is sent.
                            sendTyping(0 != lastTypingSentTime);
                        }
                    }
                };

                try {
                    synchronized (LOG_TAG) {
                        typingTimer = new Timer();
                        typingTimer.schedule(typingTask, 10000);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "fails to launch typing timer " + e.getLocalizedMessage());
                }

                // Timeout sent with the typing notice: 20000 ms, twice the 10000 ms timer
                // interval.
                timerTimeoutInMs = 20000;
            } else {
                // The last notice is at least 10000 ms old, so a stop notice is sent instead of
                // typing.
                sendTypingStatus = false;
            }
        } else {
            // Shall we cancel the current typing timer ?
            if (null != typingTask) {
                typingTask.cancel();
                typingTask = null;
            }

            if (null != typingTimer) {
                typingTimer.cancel();
                typingTimer = null;
            }

            lastTypingSentTime = 0;
        }
        room.sendTypingNotification(sendTypingStatus, timerTimeoutInMs, new SimpleApiCallback<Void>((Activity) null) {
            @Override
            public void onSuccess(Void info) {
                // Marks the notice as delivered, so the next timer run sends a stop unless typing
                // has refreshed the timestamp since.
                lastTypingSentTime = 0;
            }

            @Override
            public void onNetworkError(Exception e) {
                // cancel any scheduled timer
                if (null != typingTask) {
                    typingTask.cancel();
                    typingTask = null;
                }

                if (null != typingTimer) {
                    typingTimer.cancel();
                    typingTimer = null;
                }
            }
        });
    }

    /**
     * Collects the names of typing members other than the current user, skipping unknown members
     * and null names. One name gives a generic text in a direct room and the user's name in a
     * group. Two or more pass only the first two names. With no names the regular title is
     * restored.
     */
    public void updateTypingIndicator() {
        if (!room.getState().is_direct && !options.appConfig.chat.groupTyping) {
            return;
        }
        String typingString = null;
        List<String> typingUsers = room.getTypingUsers();
        if (null != typingUsers && typingUsers.size() > 0) {
            String myUserId = session.getMyUserId();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < typingUsers.size(); i++) {
                RoomMember member = room.getMember(typingUsers.get(i));
                if (null != member && !TextUtils.equals(myUserId, member.getUserId()) &&
                        null != member.getName(session)) {
                    names.add(member.getName(session));
                }
            }
            if (1 == names.size()) {
                if (room.getState().is_direct) {
                    typingString = activity.getString(R.string.room_direct_typing);
                } else {
                    typingString = String.format(activity.getString(R.string.room_one_user_is_typing), names.get(0));
                }
            } else if (2 == names.size()) {
                typingString = String.format(activity.getString(R.string.room_two_users_are_typing), names.get(0), names.get(1));
            } else if (names.size() > 2) {
                typingString = String.format(activity.getString(R.string.room_many_users_are_typing), names.get(0), names.get(1));
            }
        }
        if (null != typingString) {
            activity.setTitle(typingString);
        } else {
            activity.updateTitle();
        }
    }
}
