package org.gallarel.androidsdk.rest.model.search;

public class SearchCategories {
    public SearchRoomEventResults roomEvents;
}
