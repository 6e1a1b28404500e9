package org.gallarel.androidsdk.rest.model.search;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;
import java.util.Map;

/** The events around a search hit. */
public class SearchEventContext {
    public String start;
    public String end;
    public List<Event> eventsBefore;
    public List<Event> eventsAfter;
    public Map<String, Object> profileInfo;
}
