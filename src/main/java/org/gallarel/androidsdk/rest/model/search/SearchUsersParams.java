package org.gallarel.androidsdk.rest.model.search;

/** The body of POST user_directory/search. */
public class SearchUsersParams {
    public String search_term;
    public Integer limit;
}
