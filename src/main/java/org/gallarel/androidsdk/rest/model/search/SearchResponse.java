package org.gallarel.androidsdk.rest.model.search;

/** The answer of POST search. */
public class SearchResponse {
    public SearchCategories searchCategories;
}
