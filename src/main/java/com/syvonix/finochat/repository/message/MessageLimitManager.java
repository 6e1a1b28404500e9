/*
 * Deletes a room's locally stored messages that are older than the configured retention period,
 * checking each room at most once a day. The retention is read from the chat configuration in days
 * and turned into milliseconds. A value of zero switches the whole check off. Last-check times
 * live in a static map that every caller shares and that is kept only in memory, so each room
 * becomes due again after the process restarts. Deletion goes through the current session's store,
 * and the store is committed only when something was removed.
 */
package com.syvonix.finochat.repository.message;

import android.annotation.SuppressLint;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.IMXStore;

@SuppressLint("StaticFieldLeak")
public final class MessageLimitManager {

    public static final MessageLimitManager INSTANCE = new MessageLimitManager();

    private MessageLimitManager() {
    }

    private static final String TAG = "MessageLimitManager";

    // Time of the last overtime check per room
    private static final Map<String, Long> msgCheckTime = new LinkedHashMap<>();

    // Message history retention in milliseconds; 0 means messages are kept
    private final long getTimeLimit() {
        // The config is re-read on every call, so a changed retention takes effect on the next
        // check. For example, msgHistoryDay 7 gives 7 * 86400000 = 604800000 ms.
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        return ((long) options.appConfig.chat.msgHistoryDay) * 86400000L;
    }

    public final void checkDeleteRoomMessagesOvertime(@NotNull String roomId) {
        Log.Companion.d(TAG, "checkDeleteRoomMessagesOvertime:" + roomId);
        // This returns before the timestamp is recorded, so a room is not marked as checked while
        // retention is off.
        if (getTimeLimit() == 0L) {
            return;
        }
        Long lastCheck = msgCheckTime.get(roomId);
        // A room that has never been checked counts as last checked at epoch 0, so its first call
        // always runs the deletion.
        if (lastCheck == null) {
            lastCheck = 0L;
        }
        long lastCheckTime = lastCheck.longValue();
        // Each room is checked at most once a day
        if (System.currentTimeMillis() - lastCheckTime > 1 * 24 * 60 * 60 * 1000L) {
            MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
            IMXStore store = null;
            // A missing session or data handler leaves store null. The count then stays 0 and
            // nothing is committed, but the room is still stamped below and will not be retried
            // for a day.
            if (currentSession != null) {
                MXDataHandler dataHandler = currentSession.getDataHandler();
                if (dataHandler != null) {
                    store = dataHandler.getStore();
                }
            }
            int deleteRoomMessagesBefore = 0;
            if (store != null) {
                // The cutoff is now minus the retention. With 7 days, every message older than
                // exactly one week is removed.
                deleteRoomMessagesBefore = store.deleteRoomMessagesBefore(roomId,
                        (System.currentTimeMillis() - getTimeLimit())
                );
            }
            // The store can only be non-null here, because a null store leaves the count at 0 and
            // skips this branch.
            if (deleteRoomMessagesBefore > 0) {
                store.commit();
            }
            Log.Companion.d(TAG, "DeleteRoomMessagesOvertime:" + deleteRoomMessagesBefore);
            msgCheckTime.put(roomId, System.currentTimeMillis());
        }
    }
}
