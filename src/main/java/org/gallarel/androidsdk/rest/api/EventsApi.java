package org.gallarel.androidsdk.rest.api;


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
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/** Sync, search and the app's search extensions (full paths: the client has no prefix). */
public interface EventsApi {
    @GET("_matrix/client/r0/sync")
    Call<SyncResponse> sync(@QueryMap Map<String, Object> params);

    @POST("_matrix/client/r0/search")
    Call<SearchResponse> searchEvents(@Body SearchParams params, @Query("next_batch") String nextBatch);

    /** One room-events category, answered with camelCase keys (searchCategories.roomEvents...). */
    @POST("_matrix/client/r0/search/advance")
    Call<AdvanceSearchResponse> advanceSearchEvents(@Body SearchRoomEventCategoryParams params, @Query("next_batch") String nextBatch);

    @POST("_matrix/client/r0/user_directory/search")
    Call<SearchUsersRequestResponse> searchUsers(@Body SearchUsersParams params);

    @POST("_matrix/client/r0/search/context_more")
    Call<ContextMoreSearchResponse> contextMoreSearch(@Body ContextMoreSearchRequest request);

    @POST("_matrix/client/r0/search/daily_msg_count")
    Call<List<DailyMsgSearchResult>> dailyMsgCntSearch(@Body DailyMsgSearchRequest request);

    @POST("_matrix/client/r0/foreground_state")
    Call<Void> reportForegroundState(@Body Map<String, Object> params);

}
