/*
 * Gson-serialized request searching one room's messages for a term within a begin/end range; the
 * outer constructor builds the nested filter from that room alone.
 */
package org.gallarel.androidsdk.rest.model.search;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class DailyMsgSearchRequest {
    @SerializedName("search_term")
    public String searchTerm;
    public SearchFilter filter;

    public DailyMsgSearchRequest(String searchTerm, String roomId, String beginTimestamp, String endTimestamp) {
        this.searchTerm = searchTerm;
        // The filter gets a one-element room list, an empty sender list and empty types; both
        // lists are immutable, so they cannot be added to later.
        this.filter = new SearchFilter(Collections.singletonList(roomId), Collections.emptyList(), "", beginTimestamp, endTimestamp);
    }

    public static class SearchFilter {
        public List<String> rooms;
        public List<String> senders;
        public String types;
        @SerializedName("begin_date")
        public String beginDate;
        @SerializedName("end_date")
        public String endDate;

        /**
         * Keeps the given lists by reference without copying; the two timestamps land in the
         * begin_date and end_date fields.
         */
        public SearchFilter(List<String> rooms, List<String> senders, String types, String beginTimestamp, String endTimestamp) {
            this.rooms = rooms;
            this.senders = senders;
            this.types = types;
            this.beginDate = beginTimestamp;
            this.endDate = endTimestamp;
        }
    }
}
