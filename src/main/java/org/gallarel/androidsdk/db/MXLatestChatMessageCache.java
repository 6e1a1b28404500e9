package org.gallarel.androidsdk.db;

import android.content.Context;
import android.content.SharedPreferences;

/** The text the user last typed (a draft) in each room, and when, kept in preferences. */
public class MXLatestChatMessageCache {
    private static final String PREFS = "MXLatestChatMessageCache";
    private final String mUserId;

    public MXLatestChatMessageCache(String userId) {
        mUserId = userId;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS + "_" + mUserId, Context.MODE_PRIVATE);
    }

    public String getLatestText(Context context, String roomId) {
        return prefs(context).getString(roomId, "");
    }

    /** When the draft was written (ms), or null when the room has none. */
    public Long getLatestTextTs(Context context, String roomId) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(roomId + ".ts") ? prefs.getLong(roomId + ".ts", 0) : null;
    }

    /** Keeps the draft; an empty one is removed. */
    public void updateLatestMessage(Context context, String roomId, String message) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (message == null || message.isEmpty()) {
            editor.remove(roomId).remove(roomId + ".ts");
        } else {
            editor.putString(roomId, message).putLong(roomId + ".ts", System.currentTimeMillis());
        }
        editor.apply();
    }

    public void clearCache(Context context) {
        prefs(context).edit().clear().apply();
    }
}
