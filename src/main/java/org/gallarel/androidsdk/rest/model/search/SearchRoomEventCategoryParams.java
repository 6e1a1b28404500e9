package org.gallarel.androidsdk.rest.model.search;

import java.util.Map;

/** The room_events category of a search: the term, the filter, the order and the context asked for. */
public class SearchRoomEventCategoryParams {
    public String search_term;
    public Map<String, Object> filter;
    public String order_by;
    public Map<String, Object> event_context;
}
