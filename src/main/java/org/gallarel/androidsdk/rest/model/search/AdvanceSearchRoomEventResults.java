/*
 * Matched events of an advanced search, with count, highlight terms and a next-batch token.
 */
package org.gallarel.androidsdk.rest.model.search;

import java.util.List;

import org.gallarel.androidsdk.rest.model.Event;

public class AdvanceSearchRoomEventResults {
    public Integer count;
    public List<Event> results;
    public String nextBatch;
    public List<String> highlights;
}
