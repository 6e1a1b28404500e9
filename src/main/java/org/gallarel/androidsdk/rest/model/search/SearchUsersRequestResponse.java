package org.gallarel.androidsdk.rest.model.search;

import java.util.List;

/** The answer of POST user_directory/search, as the server sends it. */
public class SearchUsersRequestResponse {
    public Boolean limited;
    public List<User> results;

    public static class User {
        public String user_id;
        public String display_name;
        public String avatar_url;
    }
}
