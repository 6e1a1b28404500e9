/*
 * Wraps the room-event results of an advanced search response.
 */
package org.gallarel.androidsdk.rest.model.search;

public class AdvanceSearchCategories {
    public AdvanceSearchRoomEventResults roomEvents;
}
