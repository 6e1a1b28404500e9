/*
 * Request for events around one message in a room, paged up, down or both ways by a page size.
 */
package org.gallarel.androidsdk.rest.model.search;

public class ContextMoreSearchRequest {
    public String room_id;
    public String msg_id;
    public String msg_types;
    public String direction;
    public int page_size;
    public static final String CONTEXT_MORE_SEARCH_DIRECTION_UP = "up";
    public static final String CONTEXT_MORE_SEARCH_DIRECTION_DOWN = "down";
    public static final String CONTEXT_MORE_SEARCH_DIRECTION_BOTH = "both";

    /**
     * eventTypes and eventId are both String, so swapped arguments still compile; direction is
     * meant to be one of the three constants above.
     */
    public ContextMoreSearchRequest(String room_id, String eventTypes, String eventId, String direction, int page_size) {
        this.room_id = room_id;
        this.msg_types = eventTypes;
        this.msg_id = eventId;
        this.direction = direction;
        this.page_size = page_size;
    }
}
