package org.gallarel.androidsdk.rest.client;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.rest.api.EventsApi;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.RestAdapterCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.search.AdvanceSearchResponse;
import org.gallarel.androidsdk.rest.model.search.ContextMoreSearchRequest;
import org.gallarel.androidsdk.rest.model.search.ContextMoreSearchResponse;
import org.gallarel.androidsdk.rest.model.search.DailyMsgSearchRequest;
import org.gallarel.androidsdk.rest.model.search.DailyMsgSearchResult;
import org.gallarel.androidsdk.rest.model.search.SearchParams;
import org.gallarel.androidsdk.rest.model.search.SearchResponse;
import org.gallarel.androidsdk.rest.model.search.SearchRoomEventCategoryParams;
import org.gallarel.androidsdk.rest.model.search.SearchUsersParams;
import org.gallarel.androidsdk.rest.model.search.SearchUsersRequestResponse;
import org.gallarel.androidsdk.rest.model.search.SearchUsersResponse;
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;

/**
 * Class representing the Events API.
 */
public class EventsRestClient extends RestClient<EventsApi> {

    /**
     * Base connection timeout for sync, in milliseconds; doubled when no token is passed.
     */
    private static final int EVENT_STREAM_TIMEOUT_MS = 30 * 1000;

    // identifiers of the pending requests
    private String mSearchEventsPatternIdentifier = null;
    /**
     * The three media searches (advanceSearchMedias, searchMedias and searchMediasByText) share
     * this identifier. Starting any of them makes a pending response from another one stale, and
     * that response is then dropped.
     */
    private String mSearchEventsMediaNameIdentifier = null;
    private String mSearchUsersPatternIdentifier = null;
    private String mContextMoreSearchIdentifier = null;
    // Constructor
    public EventsRestClient(HomeServerConnectionConfig hsConfig) {
        super(hsConfig, EventsApi.class, "", false);
    }

    /**
     * Search medias in rooms
     *
     * @param searchTerm      the search text. Can be null
     * @param rooms           the rooms to search in
     * @param sender          the sender filter. Can be null
     * @param types           the types filter. Can be null
     * @param nextBatch       the token to pass for pagination.
     * @param limit           the maximum number of results
     * @param callback        async callback response
     */
    public void advanceSearchMedias(final String searchTerm, final String rooms, final String sender, final String types,
                                    final String nextBatch, final int limit, final ApiCallback<AdvanceSearchResponse> callback) {
        SearchRoomEventCategoryParams searchRoomEventCategoryParams = new SearchRoomEventCategoryParams();
        // Null searchTerm, sender and types are sent as empty strings. Rooms is sent as given. The
        // identifier below uses the raw searchTerm, not the substituted value.
        searchRoomEventCategoryParams.search_term = searchTerm ==  null?"":searchTerm;

        searchRoomEventCategoryParams.filter = new HashMap<>();
        searchRoomEventCategoryParams.filter.put("rooms", rooms);
        searchRoomEventCategoryParams.filter.put("senders", sender == null ? "" : sender);
        searchRoomEventCategoryParams.filter.put("types", types == null ? "" : types);
        searchRoomEventCategoryParams.filter.put("limit", limit);

        // add the identifier
        final String description = "advanceSearchMedias";
        final String uid = "" + System.currentTimeMillis();
        mSearchEventsMediaNameIdentifier = uid + searchTerm;

        mApi.advanceSearchEvents(searchRoomEventCategoryParams, nextBatch).enqueue(new RestAdapterCallback<AdvanceSearchResponse>(description, null,
                new ApiCallback<AdvanceSearchResponse>() {
                    private boolean isActiveRequest() {
                        // The key is rebuilt from the captured uid and searchTerm, so it matches
                        // exactly the string stored when the request started. A null searchTerm
                        // joins as "null" on both sides, so the check still works for it.
                        return TextUtils.equals(mSearchEventsMediaNameIdentifier, uid + searchTerm);
                    }

                    @Override
                    public void onSuccess(AdvanceSearchResponse response) {
                        if (isActiveRequest()) {
                            callback.onSuccess(response);
                            // The identifier is cleared after delivery, so a duplicate callback
                            // for the same request can no longer pass isActiveRequest.
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onNetworkError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        if (isActiveRequest()) {
                            callback.onMatrixError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onUnexpectedError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }
                },
                () -> {advanceSearchMedias(searchTerm, rooms, sender, types, nextBatch, limit, callback);}));
    }

    /**
     * Search messages by text.
     *
     * @param text            the text to search for.
     * @param roomId          the room filter.
     * @param beforeLimit     the number of events to get before the matching events
     * @param afterLimit      the number of events to get after the matching events
     * @param nextBatch       the token to pass for pagination.
     * @param callback        async callback response
     */
    public void advanceSearchMessagesByText(final String text, final String roomId, final int beforeLimit, final int afterLimit, final String nextBatch,
                                      final ApiCallback<AdvanceSearchResponse> callback) {
        advanceSearchMessagesByText(text, roomId, null, beforeLimit, afterLimit, nextBatch, callback);
    }

    /**
     * Search messages by text.
     *
     * @param text            the text to search for.
     * @param roomId          the room filter.
     * @param sender          the sender filter. Can be empty
     * @param beforeLimit     the number of events to get before the matching events
     * @param afterLimit      the number of events to get after the matching events
     * @param nextBatch       the token to pass for pagination.
     * @param callback        async callback response
     */
    public void advanceSearchMessagesByText(final String text, final String roomId, final String sender, final int beforeLimit, final int afterLimit, final String nextBatch,
                                      final ApiCallback<AdvanceSearchResponse> callback) {
        SearchRoomEventCategoryParams searchRoomEventCategoryParams = new SearchRoomEventCategoryParams();
        searchRoomEventCategoryParams.search_term = text;

        searchRoomEventCategoryParams.filter = new HashMap<>();
        searchRoomEventCategoryParams.filter.put("rooms", roomId);
        // A null or empty sender is sent as an empty string. The result count is fixed at 10
        // whatever the caller asks for.
        searchRoomEventCategoryParams.filter.put("senders", TextUtils.isEmpty(sender)?"":sender);
        searchRoomEventCategoryParams.filter.put("types", "text");
        searchRoomEventCategoryParams.filter.put("limit", 10);

        // add the identifier
        final String description = "searchMessageText";
        final String uid = "" + System.currentTimeMillis();
        // This identifier is shared with searchMessagesByText, so a text search of either kind
        // supersedes a pending one of the other.
        mSearchEventsPatternIdentifier = uid + text;

        mApi.advanceSearchEvents(searchRoomEventCategoryParams, nextBatch).enqueue(new RestAdapterCallback<AdvanceSearchResponse>(description, null,
                new ApiCallback<AdvanceSearchResponse>() {
                    private boolean isActiveRequest() {
                        return TextUtils.equals(mSearchEventsPatternIdentifier, uid + text);
                    }

                    @Override
                    public void onSuccess(AdvanceSearchResponse response) {
                        if (isActiveRequest()) {
                            // The callback may be null for message searches; the outcome is then
                            // dropped but the identifier is still cleared. The media and user
                            // searches call it without a check, so there it must not be null.
                            if (null != callback) {
                                callback.onSuccess(response);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (isActiveRequest()) {
                            if (null != callback) {
                                callback.onNetworkError(e);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        if (isActiveRequest()) {
                            if (null != callback) {
                                callback.onMatrixError(e);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (isActiveRequest()) {
                            if (null != callback) {
                                callback.onUnexpectedError(e);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }
                },
                () -> {advanceSearchMessagesByText(text, roomId, sender, beforeLimit, afterLimit, nextBatch, callback);}));
    }

    /**
     * Cancel the messages search by text.
     */
    public void cancelSearchMessagesByText() {
        // The pending text search's response will be dropped. A new text search sets the
        // identifier again.
        mSearchEventsPatternIdentifier = null;
    }

    /**
     * Cancel the media search by text.
     */
    public void cancelSearchMediasByText() {
        mSearchEventsMediaNameIdentifier = null;
    }

    /**
     * Search media matching the searchTerm and within all rooms provided
     *
     * @param searchTerm      the search text. Can be null
     * @param rooms           rooms to search in
     * @param types           event type
     * @param nextBatch       the token to pass for pagination.
     * @param limit           the maximum number of results to return per request.
     * @param callback        async callback response
     */
    public void searchMedias(final String searchTerm, final List<String> rooms, final List<String> types, final String nextBatch, int limit, final ApiCallback<SearchResponse> callback) {
        SearchParams searchParams = new SearchParams();

        SearchRoomEventCategoryParams searchRoomEventCategoryParams = new SearchRoomEventCategoryParams();
        searchRoomEventCategoryParams.search_term = searchTerm;
        searchRoomEventCategoryParams.order_by = "recent";

        searchRoomEventCategoryParams.filter = new HashMap<>();
        if (null != rooms) {
            searchRoomEventCategoryParams.filter.put("rooms", rooms);
        }
        searchRoomEventCategoryParams.filter.put("types", types);

        // A limit of 0 or less leaves "limit" out of the filter, which is what the shorter
        // overload relies on. Types is always put, even when null.
        if (limit > 0) {
            searchRoomEventCategoryParams.filter.put("limit", limit);
        }

        searchParams.search_categories = new HashMap<>();
        searchParams.search_categories.put("room_events", searchRoomEventCategoryParams);

        // add the identifier
        final String description = "searchMediasByText";
        final String uid = "" + System.currentTimeMillis();
        mSearchEventsMediaNameIdentifier = uid + searchTerm;

        mApi.searchEvents(searchParams, nextBatch).enqueue(new RestAdapterCallback<SearchResponse>(description, null,
                new ApiCallback<SearchResponse>() {
                    private boolean isActiveRequest() {
                        return TextUtils.equals(mSearchEventsMediaNameIdentifier, uid + searchTerm);
                    }

                    @Override
                    public void onSuccess(SearchResponse response) {
                        if (isActiveRequest()) {
                            callback.onSuccess(response);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onNetworkError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        if (isActiveRequest()) {
                            callback.onMatrixError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onUnexpectedError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }
                },
                () -> {searchMedias(searchTerm,rooms,types,nextBatch,limit,callback);}));
    }

    /**
     * Search media matching the searchTerm and within all rooms provided
     *
     * @param searchTerm      the search text. Can be null
     * @param rooms           rooms to search in
     * @param types           the type of events to search.
     * @param nextBatch       the token to pass for pagination.
     * @param callback        async callback response
     */
    public void searchMedias(final String searchTerm, final List<String> rooms, final List<String> types, final String nextBatch, final ApiCallback<SearchResponse> callback) {
        // Passing 0 means no "limit" key is sent.
        searchMedias(searchTerm, rooms, types, nextBatch, 0, callback);
    }

    /**
     * Search messages containing a media, matching the searchTerm and within all rooms provided
     *
     * @param searchTerm      the search text. Can be null
     * @param rooms           rooms to search in
     * @param beforeLimit     the number of events to get before the matching events
     * @param afterLimit      the number of events to get after the matching events
     * @param nextBatch       the token to pass for pagination.
     * @param callback        async callback response
     */
    public void searchMediasByText(final String searchTerm, final List<String> rooms, final int beforeLimit, final int afterLimit, final String nextBatch,
                                   final ApiCallback<SearchResponse> callback) {
        SearchParams searchParams = new SearchParams();

        SearchRoomEventCategoryParams searchRoomEventCategoryParams = new SearchRoomEventCategoryParams();
        searchRoomEventCategoryParams.search_term = searchTerm;
        searchRoomEventCategoryParams.order_by = "recent";

        searchRoomEventCategoryParams.event_context = new HashMap<>();
        // Each match comes with up to beforeLimit and afterLimit surrounding events, plus sender
        // profiles.
        searchRoomEventCategoryParams.event_context.put("before_limit", beforeLimit);
        searchRoomEventCategoryParams.event_context.put("after_limit", afterLimit);
        searchRoomEventCategoryParams.event_context.put("include_profile", true);

        searchRoomEventCategoryParams.filter = new HashMap<>();
        if (null != rooms) {
            searchRoomEventCategoryParams.filter.put("rooms", rooms);
        }

        // This restricts the search to message events that carry a URL, which is what makes it a
        // media search.
        List<String> types = new ArrayList<>();
        types.add("m.room.message");
        searchRoomEventCategoryParams.filter.put("types", types);
        searchRoomEventCategoryParams.filter.put("contains_url", true);

        searchParams.search_categories = new HashMap<>();
        searchParams.search_categories.put("room_events", searchRoomEventCategoryParams);

        // add the identifier
        final String description = "searchMediasByText";
        final String uid = "" + System.currentTimeMillis();
        mSearchEventsMediaNameIdentifier = uid + searchTerm;

        mApi.searchEvents(searchParams, nextBatch).enqueue(new RestAdapterCallback<SearchResponse>(description, null,
                new ApiCallback<SearchResponse>() {
                    private boolean isActiveRequest() {
                        return TextUtils.equals(mSearchEventsMediaNameIdentifier, uid + searchTerm);
                    }

                    @Override
                    public void onSuccess(SearchResponse response) {
                        if (isActiveRequest()) {
                            callback.onSuccess(response);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onNetworkError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        if (isActiveRequest()) {
                            callback.onMatrixError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onUnexpectedError(e);
                            mSearchEventsMediaNameIdentifier = null;
                        }
                    }
                },
                () -> {searchMediasByText(searchTerm,rooms,beforeLimit,afterLimit,nextBatch,callback);}));
    }

    /**
     * Search messages by text.
     *
     * @param text            the text to search for.
     * @param roomId          the roomId.
     * @param beforeLimit     the number of events to get before the matching events
     * @param afterLimit      the number of events to get after the matching events
     * @param nextBatch       the token to pass for pagination.
     * @param callback        async callback response
     */
    public void searchMessagesByText(final String text, final List<String> roomId, final int beforeLimit, final int afterLimit, final String nextBatch,
                                     final ApiCallback<SearchResponse> callback) {
        searchMessagesByText(text, roomId, null, beforeLimit, afterLimit, nextBatch, callback);
    }

    /**
     * Search messages by text.
     *
     * @param text            the text to search for.
     * @param roomId          the roomId.
     * @param senderId        the sender's Id.
     * @param beforeLimit     the number of events to get before the matching events
     * @param afterLimit      the number of events to get after the matching events
     * @param nextBatch       the token to pass for pagination.
     * @param callback        async callback response
     */
    public void searchMessagesByText(final String text, final List<String> roomId, final List<String> senderId, final int beforeLimit, final int afterLimit, final String nextBatch,
                                     final ApiCallback<SearchResponse> callback) {
        SearchParams searchParams = new SearchParams();

        SearchRoomEventCategoryParams searchRoomEventCategoryParams = new SearchRoomEventCategoryParams();
        searchRoomEventCategoryParams.search_term = text;
        searchRoomEventCategoryParams.order_by = "recent";

        searchRoomEventCategoryParams.event_context = new HashMap<>();
        searchRoomEventCategoryParams.event_context.put("before_limit", beforeLimit);
        searchRoomEventCategoryParams.event_context.put("after_limit", afterLimit);
        searchRoomEventCategoryParams.event_context.put("include_profile", true);

        searchRoomEventCategoryParams.filter = new HashMap<>();
        // Room and sender filters are added only when given; a null list means no filter on that
        // field.
        if (null != roomId) {
            searchRoomEventCategoryParams.filter.put("rooms", roomId);
        }

        if (null != senderId) {
            searchRoomEventCategoryParams.filter.put("senders", senderId);
        }

        searchParams.search_categories = new HashMap<>();
        searchParams.search_categories.put("room_events", searchRoomEventCategoryParams);

        // add the identifier
        final String description = "searchMessageText";
        final String uid = "" + System.currentTimeMillis();
        mSearchEventsPatternIdentifier = uid + text;

        mApi.searchEvents(searchParams, nextBatch).enqueue(new RestAdapterCallback<SearchResponse>(description, null,
                new ApiCallback<SearchResponse>() {
                    private boolean isActiveRequest() {
                        return TextUtils.equals(mSearchEventsPatternIdentifier, uid + text);
                    }

                    @Override
                    public void onSuccess(SearchResponse response) {
                        if (isActiveRequest()) {
                            if (null != callback) {
                                callback.onSuccess(response);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (isActiveRequest()) {
                            if (null != callback) {
                                callback.onNetworkError(e);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        if (isActiveRequest()) {
                            if (null != callback) {
                                callback.onMatrixError(e);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (isActiveRequest()) {
                            if (null != callback) {
                                callback.onUnexpectedError(e);
                            }
                            mSearchEventsPatternIdentifier = null;
                        }
                    }
                },
                () -> {searchMessagesByText(text,roomId,senderId,beforeLimit,afterLimit,nextBatch,callback);}));
    }


    /**
     * Search user matching the search pattern
     *
     * @param searchTerm      the search text. Can be null
     * @param maxResultCount  the maximum result count
     * @param userIdsFilter   the user ids to exclude from the results. Can be null
     * @param callback        async callback response
     */
    public void searchUsers(final String searchTerm, final Integer maxResultCount, final Set<String> userIdsFilter, final ApiCallback<SearchUsersResponse> callback) {
        SearchUsersParams param = new SearchUsersParams();
        param.search_term = searchTerm;
        // Filtered ids are removed on the client after the response arrives, so the server is
        // asked for that many extra results to keep up to maxResultCount after filtering. For
        // example, maxResultCount 10 with 3 excluded ids sends limit 13. maxResultCount is unboxed
        // here, so it must not be null.
        param.limit = maxResultCount + ((null != userIdsFilter) ? userIdsFilter.size() : 0);

        // add the identifier
        final String description = "searchUsers";
        // The uid includes maxResultCount, so the same term searched with a different count counts
        // as a separate request.
        final String uid = "" + System.currentTimeMillis() + " " + searchTerm + " " + maxResultCount;
        mSearchUsersPatternIdentifier = uid;

        mApi.searchUsers(param).enqueue(new RestAdapterCallback<>(description, null,
                new ApiCallback<SearchUsersRequestResponse>() {
                    private boolean isActiveRequest() {
                        return TextUtils.equals(mSearchUsersPatternIdentifier, uid);
                    }

                    @Override
                    public void onSuccess(SearchUsersRequestResponse responses) {
                        if (isActiveRequest()) {
                            SearchUsersResponse searchUsersResponse = new SearchUsersResponse();
                            searchUsersResponse.limited = responses.limited;
                            searchUsersResponse.results = new ArrayList<>();

                            // avoid null case.
                            Set<String> filter = userIdsFilter;
                            if (null == filter) {
                                filter = new HashSet<>();
                            }

                            // A null results list gives an empty result list instead of an error.
                            // Entries without a user_id are always skipped.
                            if (null != responses.results) {
                                for (SearchUsersRequestResponse.User response : responses.results) {
                                    if ((null != response.user_id) && !filter.contains(response.user_id)) {
                                        User user = new User();
                                        user.user_id = response.user_id;
                                        user.avatar_url = response.avatar_url;
                                        // The server field display_name is copied into the model's
                                        // displayname.
                                        user.displayname = response.display_name;
                                        searchUsersResponse.results.add(user);
                                    }
                                }
                            }
                            callback.onSuccess(searchUsersResponse);
                            mSearchUsersPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onNetworkError(e);
                            mSearchUsersPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        if (isActiveRequest()) {
                            callback.onMatrixError(e);
                            mSearchUsersPatternIdentifier = null;
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onUnexpectedError(e);
                            mSearchUsersPatternIdentifier = null;
                        }
                    }
                },
                () -> {searchUsers(searchTerm,maxResultCount,userIdsFilter,callback);}));
    }

    /**
     * Cancel the users search pattern
     */
    public void cancelUsersSearch() {
        // Only the response is dropped; the request itself still completes.
        mSearchUsersPatternIdentifier = null;
    }

    /**
     * Return events from a known token (events and presence information).
     *
     * @param fromToken       the token to use.
     * @param serverTimeout   the server timeout
     * @param clientTimeout   the client timeout
     * @param setPresence     the presence state (if any)
     * @param filterId        the filter identifier (if any)
     * @param callback        the async callback once the data has been retrieved
     */
    public void syncFromToken(final String fromToken,
                              final int serverTimeout,
                              final int clientTimeout,
                              final String setPresence,
                              final String filterId,
                              final ApiCallback<SyncResponse> callback) {
        Map<String, Object> params = new HashMap<>();

        // An empty or null token leaves out "since". Empty presence and filter values are likewise
        // left out instead of being sent blank.
        if (!TextUtils.isEmpty(fromToken)) {
            params.put("since", fromToken);
        }

        // This value is sent as "timeout" unless the caller passes exactly -1. Any other value,
        // including 0 or another negative number, is sent unchanged.
        int serverTimeOutToApply = 30;

        // -1 keeps the default server timeout
        if (-1 != serverTimeout) {
            serverTimeOutToApply = serverTimeout;
        }

        if (!TextUtils.isEmpty(setPresence)) {
            params.put("set_presence", setPresence);
        }

        if (!TextUtils.isEmpty(filterId)) {
            params.put("filter", filterId);
        }

        params.put("timeout", serverTimeOutToApply);

        // double the connection timeout when there is no token
        setConnectionTimeout(EVENT_STREAM_TIMEOUT_MS * ((null == fromToken) ? 2 : 1));

        final String description = "syncFromToken";

        mApi.sync(params).enqueue(new RestAdapterCallback<SyncResponse>(description, null,false,
                callback,
                () -> {syncFromToken(fromToken,serverTimeout,clientTimeout,setPresence,filterId,callback);}));
    }


    /**
     * context more search.
     *
     * @param groupId       the search group.
     * @param roomId        the room's id.
     * @param eventId       the pivot message's event id.
     * @param orderType     the order type.
     * @param filterType    the filter type.
     * @param callback      the callback.
     */
    public void contextMoreSearch(final String groupId, final String roomId, final String eventId, final String orderType,
                                  final int filterType, final ApiCallback<ContextMoreSearchResponse> callback) {
        final ContextMoreSearchRequest contextMoreSearchRequest = new ContextMoreSearchRequest(groupId, roomId, eventId, orderType, filterType);

        final String description = "contextMoreSearch";

        // The uid includes every argument, so a repeated identical query started in a later
        // millisecond still supersedes the earlier one.
        final String uid = System.currentTimeMillis() + " " + groupId + " " + roomId + " " + eventId + " " + orderType + " " + filterType;
        mContextMoreSearchIdentifier = uid;
        mApi.contextMoreSearch(contextMoreSearchRequest).enqueue(new RestAdapterCallback<ContextMoreSearchResponse>(description, null,
                new ApiCallback<ContextMoreSearchResponse>() {
                    private boolean isActiveRequest() {
                        return TextUtils.equals(mContextMoreSearchIdentifier, uid);
                    }

                    @Override
                    public void onSuccess(ContextMoreSearchResponse responses) {
                        if (isActiveRequest()) {
                            callback.onSuccess(responses);
                            mContextMoreSearchIdentifier = null;
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onNetworkError(e);
                            mContextMoreSearchIdentifier = null;
                        }
                    }

                    @Override
                    public void onMatrixError(MatrixError e) {
                        if (isActiveRequest()) {
                            callback.onMatrixError(e);
                            mContextMoreSearchIdentifier = null;
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        if (isActiveRequest()) {
                            callback.onUnexpectedError(e);
                            mContextMoreSearchIdentifier = null;
                        }
                    }
                },
                () -> {contextMoreSearch(groupId,roomId,eventId,orderType,filterType,callback);}));
    }

    /**
     * Cancel the context more search.
     */
    public void cancelContextMoreSearch() {
        mContextMoreSearchIdentifier = null;
    }


    /**
     * dailyMsg Search
     */
    public void dailyMsgSearch(final String description, final String startDate, final String endDate,
                                  final ApiCallback<List<DailyMsgSearchResult>> callback) {
        final DailyMsgSearchRequest contextMoreSearchRequest = new DailyMsgSearchRequest("" , description, startDate, endDate);


        // This request has no identifier, so every response reaches the callback and there is no
        // cancel method.
        mApi.dailyMsgCntSearch(contextMoreSearchRequest).enqueue(new RestAdapterCallback<List<DailyMsgSearchResult>>("dailyMsgSearch",null,
                callback,
                () -> {dailyMsgSearch(description,startDate,endDate,callback);}));
    }

    /*
     * Report the foreground state to the server.
     * @param state the foreground state
     * @param callback the async callback
     */
    public void reportForegroundState(final int state, final ApiCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("state", state);

        final String description = "reportForegroundState";

        // This request has no identifier, so every outcome reaches the callback, including after a
        // repeat call.
        mApi.reportForegroundState(params).enqueue(new RestAdapterCallback<>(description, null,
                callback,
                () -> {reportForegroundState(state,callback);}));
    }
}
