/*
 * Declares the Retrofit endpoints for installing and uninstalling store apps and for listing them
 * with filters. The nested helper replaces omitted listing arguments with defaults, resolving the
 * user ID from the current session when it is asked to, and then calls the FinStoreApi it is
 * given. Entries in the optional map are sent as extra query parameters alongside the fixed ones.
 */
package com.syvonix.finoapplet.api;

import com.syvonix.finoapplet.model.FinStoreAppResp;
import com.syvonix.finoapplet.model.InstallAppReq;
import com.syvonix.finoapplet.model.InstallAppResp;
import com.syvonix.finoapplet.model.UninstallAppReq;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.collections.MapsKt;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface FinStoreApi {
    @POST("finstore/ownership/install")
    @NotNull
    Single<InstallAppResp> installApp(
            @Body @NotNull InstallAppReq installAppReq
    );


    /**
     * Uninstall returns a Completable, so a caller learns only whether it succeeded or failed and
     * gets no response body.
     */
    @POST("finstore/ownership/uninstall")
    @NotNull
    Completable uninstallApp(@Body @NotNull UninstallAppReq uninstallAppReq);
    /**
     * @param userID 用户ID
     */
    @GET("finstore/apps")
    @NotNull
    Single<FinStoreAppResp> getFinStoreApps(
            @Query("userId") @NotNull String userID,
            @Query("developerId") @NotNull String orgID,
            @Query("query") @NotNull String query,
            @Query("isOwner") boolean isOwner,
            @Query("pageSize") int pageSize,
            @Query("pageNo") int pageNo,
            @QueryMap @Nullable Map<String, Object> isFavorite
    );

    /**
     * The listing call has seven arguments, which map to mask bits 1, 2, 4, 8, 16, 32 and 64 in
     * declaration order.
     */
    final class FinStoreApiDefaultImpls {
        // Each bit set in mask replaces the matching argument with its default value
        public static Single getFinStoreApps(FinStoreApi finStoreApi, String userId, String developerId, String query, boolean isOwner, int pageSize, int pageNo, Map extraParams, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFinStoreApps");
            }
            // Bit 1 takes the user ID from the active session, and this lookup happens on the
            // calling thread.
            if ((mask & 1) != 0) {
                ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                // When no session exists this throws instead of sending a request without a user,
                // so the bit must only be set after sign-in.
                if (currentSession == null) {
                    throw new NullPointerException();
                }
                userId = currentSession.getMyUserId();
            }
            // For example, mask 127 becomes (session user, "", "", false, 1000, 0, empty map). The
            // default page here is 0 and the default size is 1000, unlike AppletApi's defaults of
            // 1 and Integer.MAX_VALUE.
            return finStoreApi.getFinStoreApps(userId, (mask & 2) != 0 ? "" : developerId, (mask & 4) == 0 ? query : "", (mask & 8) != 0 ? false : isOwner, (mask & 16) != 0 ? 1000 : pageSize, (mask & 32) != 0 ? 0 : pageNo, (mask & 64) != 0 ? MapsKt.emptyMap() : extraParams);
        }
    }
}
