/*
 * Gson-mapped reply to a context request, holding the events above and below the anchor message
 * and a finished flag for each side.
 */
package org.gallarel.androidsdk.rest.model.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.gallarel.androidsdk.rest.model.Event;

public class ContextMoreSearchResponse {
    @SerializedName("up_finished")
    public boolean upFinished;
    @SerializedName("down_finished")
    public boolean downFinished;

    @SerializedName("up_msgs")
    public List<Event> upEvents;
    @SerializedName("down_msgs")
    public List<Event> downEvents;

    /**
     * Concatenation prints a null list as "null" and otherwise shows each event through the list's
     * own toString.
     */
    @Override
    public String toString() {
        return "ContextMoreSearchResponse{" +
                "upFinished=" + upFinished +
                ", downFinished=" + downFinished +
                ", upEvents=" + upEvents +
                ", downEvents=" + downEvents +
                '}';
    }
}
