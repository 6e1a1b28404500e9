package org.gallarel.androidsdk.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A room's private account data: its tags (with their order) and the other contents by type. */
public class RoomAccountData {
    private final Map<String, Double> mTags = new LinkedHashMap<>();
    private final Map<String, JsonObject> mContents = new HashMap<>();

    /** Takes an account data event of the room (m.tag replaces the tags). */
    public void handleEvent(Event event) {
        JsonObject content = event.getContentAsJsonObject();
        mContents.put(event.type, content);
        if (Event.EVENT_TYPE_TAGS.equals(event.type)) {
            mTags.clear();
            JsonObject tags = content.has("tags") && content.get("tags").isJsonObject() ? content.getAsJsonObject("tags") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : tags.entrySet()) {
                JsonElement order = entry.getValue().isJsonObject() ? entry.getValue().getAsJsonObject().get("order") : null;
                mTags.put(entry.getKey(), order != null && order.isJsonPrimitive() ? order.getAsDouble() : null);
            }
        }
    }

    public boolean hasTags() {
        return !mTags.isEmpty();
    }

    /** The tag names. */
    public Set<String> getKeys() {
        return mTags.keySet();
    }

    public Double getTagOrder(String tag) {
        return mTags.get(tag);
    }

    public JsonObject getContent(String type) {
        return mContents.get(type);
    }
}
