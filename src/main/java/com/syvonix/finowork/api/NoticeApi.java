/*
 * Declares the Retrofit HTTP endpoints for notices: details, replies, paged lists and unread
 * counts, plus publishing, delaying, replying to, updating the status of and recalling notices,
 * and a group's sub-permission lookup. Each method maps to a relative path, which resolves against
 * the base URL of the Retrofit instance that builds the proxy. GET methods return a Single and
 * every other method returns a Completable, which only signals success or failure. The nested
 * helper class fills in the fcid argument from the current session's user id when a caller leaves
 * it out, then forwards to the matching endpoint.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finowork.model.CreateNoticeReq;
import com.syvonix.finowork.model.DelayReq;
import com.syvonix.finowork.model.Notice;
import com.syvonix.finowork.model.NoticeDetail;
import com.syvonix.finowork.model.NoticeOrganization;
import com.syvonix.finowork.model.NoticeReply;
import com.syvonix.finowork.model.UnReadNotice;
import com.syvonix.finowork.model.UpdateStatusReq;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NoticeApi
{
    @GET("swan/fan/info/{id}")
    @NotNull
    Single<NoticeDetail> getNoticeDetail(@Path("id") @NotNull String id);

    /**
     * Path values bind by name, not by parameter order, so topicId fills the last path segment
     * even though it comes before fcid in the signature.
     */
    @GET("swan/fan/reply/get/{fcid}/{topicId}")
    @NotNull
    Single<List<NoticeReply>> getNoticeReplies(@Path("topicId") @NotNull String topicId, @Path("fcid") @NotNull String fcid);

    /**
     * Retrofit percent-encodes the type value as a path segment, while page and size are appended
     * as query parameters.
     */
    @GET("swan/fan/list/{fcid}/{type}")
    @NotNull
    Single<List<Notice>> getNoticeList(
            @Path("fcid") @NotNull String fcid,
            @Path("type") @NotNull String type,
            @Query("page") int page,
            @Query("size") int size
    );

    @POST("swan/fan/publish")
    @NotNull
    Completable publishNotice(@Body @NotNull CreateNoticeReq request);

    @PUT("swan/fan/delay")
    @NotNull
    Completable delayNotice(@Body @NotNull DelayReq request);

    @POST("swan/fan/reply/add/{fcid}")
    @NotNull
    Completable addNoticeReply(@Body @NotNull NoticeReply reply, @Path("fcid") @NotNull String fcid);

    @POST("swan/fan/reply/status/{topicId}")
    @NotNull
    Completable updateReplyStatus(@Path("topicId") @NotNull String topicId, @Body @NotNull UpdateStatusReq request);

    @GET("swan/fan/count/unread/{fcid}")
    @NotNull
    Single<UnReadNotice> getUnreadNoticeCount(@Path("fcid") @NotNull String fcid);

    @POST("swan/fan/status/{id}")
    @NotNull
    Completable updateNoticeStatus(@Path("id") @NotNull String id, @Body @NotNull UpdateStatusReq request);

    @DELETE("swan/fan/recall/{id}")
    @NotNull
    Completable recallNotice(@Path("id") @NotNull String id);

    @GET("swan/manager/group/{id}/sub/permission")
    @NotNull
    Single<List<NoticeOrganization>> getSubPermissions(@Path("id") @NotNull String id);

    // Default-argument helpers: each bit of "defaults" marks a parameter to be filled in,
    // the fcid with the current user's id.
    final class NoticeApiDefaults {
        /**
         * Bits follow the parameter order after api: 1 is fcid and 8 is size. With defaults = 9
         * the fcid becomes the current user's id and size becomes 30, while type and page pass
         * through as given. Setting bit 1 requires a current session. A non-null superCall is
         * rejected with UnsupportedOperationException.
         */
        public static Single<List<Notice>> noticeList(NoticeApi api, String fcid, String type, int page, int size,
                int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: noticeList");
            }
            if ((defaults & 1) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                fcid = currentSession.getMyUserId();
            }
            return api.getNoticeList(fcid, type, page, (defaults & 8) != 0 ? 30 : size);
        }

        /**
         * Here bit 2 marks fcid, the second parameter after api, and bit 1 (reply) has no default
         * and is ignored.
         */
        public static Completable reply(NoticeApi api, NoticeReply reply, String fcid, int defaults, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reply");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                fcid = currentSession.getMyUserId();
            }
            return api.addNoticeReply(reply, fcid);
        }

        /**
         * Same scheme as reply: bit 2 replaces fcid with the current user's id, and topicId is
         * passed through unchanged.
         */
        public static Single<List<NoticeReply>> getReply(NoticeApi api, String topicId, String fcid, int defaults,
                Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getReply");
            }
            if ((defaults & 2) != 0) {
                ServiceFactory instance = ServiceFactory.getInstance();
                ISessionManager sessionManager = instance.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                fcid = currentSession.getMyUserId();
            }
            return api.getNoticeReplies(topicId, fcid);
        }
    }
}
