/*
 * Declares the Retrofit endpoints for collecting and uncollecting an applet and for paging through
 * all applets, search results or a user's own collected applets. Every call returns an RxJava
 * Single of a Resp wrapper. The nested helper fills in default page arguments for the two paged
 * calls and then calls through the AppletApi instance it is given.
 */
package com.syvonix.finoapplet.api;

import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.model.CollectReq;
import com.syvonix.finoapplet.model.Page;
import com.syvonix.finoapplet.model.Resp;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface AppletApi {

    @PUT("mop-open-api/app/collect")
    @NotNull
    Single<Resp<Object>> collect(@Body @NotNull CollectReq collectReq);

    @PUT("mop-open-api/app/cancelCollect")
    @NotNull
    Single<Resp<Object>> cancelCollect(@Body @NotNull CollectReq collectReq);

    /**
     * The pageNo and pageSize values go out as plain query parameters, so the server alone decides
     * what out-of-range values mean.
     */
    @GET("mop-open-api/app/all")
    @NotNull
    Single<Resp<Page<Applet>>> getAllApplet(@Query("userId") @NotNull String userId,
                                            @Query("pageNo") int pageNo,
                                            @Query("pageSize") int pageSize);

    @GET("mop-open-api/app/search")
    @NotNull
    Single<Resp<Page<Applet>>> searchApplet(@Query("searchTxt") @NotNull String searchTxt,
                                            @Query("pageNo") int pageNo,
                                            @Query("pageSize") int pageSize);

    @GET("mop-open-api/app/selfCollect")
    @NotNull
    Single<Resp<Page<Applet>>> getSelfCollect(@Query("userId") @NotNull String userId);

    final public class AppletApiDefaultImpls {
        // Each bit set in mask replaces the matching argument with its default value
        public static Single getAllApplet(
                AppletApi appletApi,
                String userId,
                int pageNo,
                int pageSize,
                int mask,
                Object handler) {
            // Callers must pass null for handler, because any non-null value throws before the
            // request is built.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAllApplet");
            }
            // Bit 1 has no default here, so userId always passes through unchanged. For example,
            // mask 6 sets bits 2 and 4, which turns the call into getAllApplet(userId, 1,
            // Integer.MAX_VALUE) whatever page values were passed.
            return appletApi.getAllApplet(userId, (mask & 2) != 0 ? 1 : pageNo, (mask & 4) != 0 ? Integer.MAX_VALUE : pageSize);
        }

        public static Single searchApplet(
                AppletApi appletApi,
                String searchTxt,
                int pageNo,
                int pageSize,
                int mask,
                Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: searchApplet");
            }
            // This follows the same bit layout as getAllApplet. With mask 0 both page values are
            // kept, and with mask 6 the request asks for page 1 with Integer.MAX_VALUE entries.
            return appletApi.searchApplet(searchTxt, (mask & 2) != 0 ? 1 : pageNo, (mask & 4) != 0 ? Integer.MAX_VALUE : pageSize);
        }
    }
}
