/*
 * Declares Retrofit endpoints for paged knowledge search by group and key, fuzzy fund search,
 * posting a room system notice, and adding members to a room. DefaultImpls supplies the
 * default-argument form of sendGroupsInvitation. When the caller leaves appType out, it fills the
 * value from the current ServiceFactory options and then delegates to the interface method.
 */
package com.syvonix.finochatmessage.api;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.model.FundSearchReq;
import com.syvonix.finochatmessage.model.FundSearchRsp;
import com.syvonix.finochatmessage.model.SendRoomSystemNoticeRequest;
import com.syvonix.finochatmessage.model.groupInvitation.GroupInvitationReq;
import com.syvonix.finochatmessage.model.knowledge.KnowledgeWithGroupModels;

import io.reactivex.Single;
import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FundSearchService {

    /**
     * group and key fill the path, while size and page go into the query string. To read further
     * results, repeat the call with the same group and key and the next page number.
     */
    @GET("swan/knowledge/search/{group}/{key}")
    @NotNull
    Observable<KnowledgeWithGroupModels> searchKnowledge(@Path("group") @NotNull String group, @Path("key") @NotNull String key, @Query("size") int size, @Query("page") int page);

    // 基金模糊查询
    @POST("swan/gearing/search/fuzzy")
    @NotNull
    Single<FundSearchRsp> fuzzySearch(@Header("X-Consumer-Merchant-ID") @Nullable String merchants, @Body @NotNull FundSearchReq req);

    @POST("swan/bot/dispatch/alert?")
    @NotNull
    Observable<String> sendSystemNotice(@Body @NotNull SendRoomSystemNoticeRequest request);

    /**
     * appType is a path segment just like roomId, so it must be non-null. Callers that want the
     * configured value go through DefaultImpls rather than this method directly.
     */
    @POST("platform/{appType}/rooms/{roomId}/add/members")
    @NotNull
    Observable<Response<Void>> sendGroupsInvitation(@Path("roomId") @NotNull String roomId,
                                             @Body @NotNull GroupInvitationReq req,
                                             @Path("appType") @NotNull String appType);

    final class DefaultImpls {
        // appType 缺省时取当前配置的 appType
        public static Observable<Response<Void>> sendGroupsInvitation$default(FundSearchService service, String roomId,
                                                                       GroupInvitationReq req, String appType,
                                                                       int mask, Object handler) {
            // A non-null handler signals a super call with defaults, which this helper rejects
            // before touching any argument.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendGroupsInvitation");
            }
            // Bit 4 of mask flags appType, the third parameter, as omitted. For example, mask 4
            // discards whatever appType was passed and uses options.getAppType(), while mask 0
            // forwards the caller's value unchanged.
            if ((mask & 4) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                FinoChatOption options = instance.getOptions();
                appType = options.getAppType();
            }
            return service.sendGroupsInvitation(roomId, req, appType);
        }
    }
}
