/*
 * Per-day message search result: match count and date, plus the first message's event id, text,
 * timestamp and highlights.
 */
package org.gallarel.androidsdk.rest.model.search;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyMsgSearchResult {

    public int count;
    public String date;
    @SerializedName("first_eventId")
    public String firstEventId;
    @SerializedName("first_message")
    public String firstMessage;
    @SerializedName("first_msg_ts")
    public long firstMsgTs;
    public List<String> highlights;
}
