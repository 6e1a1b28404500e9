package org.gallarel.androidsdk.rest.model.publicroom;

import java.util.Map;

/** The body of POST publicRooms. */
public class PublicRoomsParams {
    public Integer limit;
    public String since;
    public Map<String, Object> filter;
}
