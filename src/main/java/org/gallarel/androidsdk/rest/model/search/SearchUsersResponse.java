package org.gallarel.androidsdk.rest.model.search;

import org.gallarel.androidsdk.rest.model.User;

import java.util.List;

/** The user search result the callers get: the filtered users. */
public class SearchUsersResponse {
    public Boolean limited;
    public List<User> results;
}
