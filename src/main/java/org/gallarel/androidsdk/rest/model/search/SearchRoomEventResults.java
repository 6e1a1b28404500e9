package org.gallarel.androidsdk.rest.model.search;

import java.util.List;

public class SearchRoomEventResults {
    public Integer count;
    public List<SearchResult> results;
    public String nextBatch;
    public List<String> highlights;
}
