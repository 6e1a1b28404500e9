package org.gallarel.androidsdk.rest.model.search;

import org.gallarel.androidsdk.rest.model.Event;

/**
 * Class representing an event search result
 */
public class SearchResult {
    /**
     * The event that matched
     */
    public Event result;

    /**
     * Context of the result. This is optional
     */
    public SearchEventContext context;

    public String header;

    /**
     * Show the result rank
     */
    public Double rank;
}
