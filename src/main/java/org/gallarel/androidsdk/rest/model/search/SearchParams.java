package org.gallarel.androidsdk.rest.model.search;

import java.util.Map;

/** The body of POST search. */
public class SearchParams {
    public Map<String, Object> search_categories;
}
