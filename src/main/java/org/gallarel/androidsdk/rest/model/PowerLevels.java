package org.gallarel.androidsdk.rest.model;

import java.util.HashMap;
import java.util.Map;

/** The content of m.room.power_levels, with the app's own room switches. */
public class PowerLevels {
    public int ban = 50;
    public int kick = 50;
    public int invite = 50;
    public int redact = 50;
    public int events_default = 0;
    public int state_default = 50;
    public int users_default = 0;
    public Map<String, Integer> events = new HashMap<>();
    public Map<String, Integer> users = new HashMap<>();
    public boolean join_group_verify;
    public boolean only_admin_can_at_all;
    public boolean hide_in_out_channel_notice;
    public boolean share_to_WX;

    public int getUserPowerLevel(String userId) {
        if (userId == null || users == null) {
            return users_default;
        }
        Integer level = users.get(userId);
        return level != null ? level : users_default;
    }

    public void setUserPowerLevel(String userId, int level) {
        if (userId != null) {
            if (users == null) users = new HashMap<>();
            users.put(userId, level);
        }
    }

    /** The level needed to send events of the type. */
    public int minimumPowerLevelForSendingEventAsMessage(String eventType) {
        Integer level = events != null && eventType != null ? events.get(eventType) : null;
        return level != null ? level : events_default;
    }

    /** The level needed to send state events of the type. */
    public int minimumPowerLevelForSendingEventAsStateEvent(String eventType) {
        Integer level = events != null && eventType != null ? events.get(eventType) : null;
        return level != null ? level : state_default;
    }

    public boolean maySendMessage(String userId) {
        return getUserPowerLevel(userId) >= minimumPowerLevelForSendingEventAsMessage(Event.EVENT_TYPE_MESSAGE);
    }

    public boolean maySendStateEvent(String userId, String eventType) {
        Integer level = events != null && eventType != null ? events.get(eventType) : null;
        return getUserPowerLevel(userId) >= (level != null ? level : state_default);
    }

    public PowerLevels deepCopy() {
        PowerLevels copy = new PowerLevels();
        copy.ban = ban;
        copy.kick = kick;
        copy.invite = invite;
        copy.redact = redact;
        copy.events_default = events_default;
        copy.state_default = state_default;
        copy.users_default = users_default;
        copy.events = events != null ? new HashMap<>(events) : null;
        copy.users = users != null ? new HashMap<>(users) : null;
        copy.join_group_verify = join_group_verify;
        copy.only_admin_can_at_all = only_admin_can_at_all;
        copy.hide_in_out_channel_notice = hide_in_out_channel_notice;
        copy.share_to_WX = share_to_WX;
        return copy;
    }
}
