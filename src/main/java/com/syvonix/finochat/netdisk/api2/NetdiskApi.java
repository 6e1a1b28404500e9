/*
 * Declares the netdisk HTTP endpoints for Retrofit and builds the few netdisk URLs that are used
 * as plain strings. Reads are GET calls that emit one result as a Single. Attribute changes on a
 * single file are PUT calls that take a request body and complete with no value. Nullable @Query
 * arguments such as start, end, page and limit are left out of the URL by Retrofit when null.
 * UrlBuilder does not go through Retrofit; it joins RetrofitUtil.apiHost() with a path, for
 * callers that need a URL string.
 */
package com.syvonix.finochat.netdisk.api2;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.model.space.Capacity;
import com.syvonix.finochat.model.space.EnableTraceReq;
import com.syvonix.finochat.model.space.EnableTraceRes;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.SecurityWallBody;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.TagBody;
import com.syvonix.finochat.rest.RetrofitUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Methods taking a netdiskID put it into the {netdiskID} path segment, so the monitor GET and PUT
 * address the same resource and differ only by verb.
 */
public interface NetdiskApi {

    /**
     * Interface fields are implicitly static and final, so this exposes the single UrlBuilder as
     * NetdiskApi.INSTANCE.
     */
    UrlBuilder INSTANCE = UrlBuilder.INSTANCE;

    // netdisk/capacity/self
    @GET("netdisk/capacity/self")
    @NotNull
    Single<Capacity> getCapacity();

    // netdisk/event/self?start={start}&end={end}
    @GET("netdisk/event/self")
    @NotNull
    Single<List<SpaceFile>> getEvents(@Query("start") @Nullable Long start, @Query("end") @Nullable Long end);

    // netdisk/attributes/monitor/{netdiskID}
    @GET("netdisk/attributes/monitor/{netdiskID}")
    @NotNull
    Single<EnableTraceRes> getTraceStatus(@Path("netdiskID") @NotNull String netdiskID);

    // netdisk/list/people/{fcid}?start={mills}&page={page}&limit={limit}
    @GET("netdisk/list/people/{fcid}")
    @NotNull
    Single<List<SpaceFile>> listPeopleFiles(@Path("fcid") @NotNull String fcid,
                                        @Query("start") @Nullable Long start,
                                        @Query("page") @Nullable Long page,
                                        @Query("limit") @Nullable Integer limit);

    // netdisk/list/room/{roomId}?start={mills}&page={page}&limit={limit}
    @GET("netdisk/list/room/{roomId}")
    @NotNull
    Single<List<SpaceFile>> listRoomFiles(@Path("roomId") @NotNull String roomId,
                                        @Query("start") @Nullable Long start,
                                        @Query("page") @Nullable Long page,
                                        @Query("limit") @Nullable Integer limit);

    // netdisk/attributes/monitor/{netdiskID}
    @PUT("netdisk/attributes/monitor/{netdiskID}")
    @NotNull
    Completable setTraceEnabled(@Path("netdiskID") @NotNull String netdiskID, @Body @NotNull EnableTraceReq req);

    // netdisk/attributes/public/{netdiskID}
    @PUT("netdisk/attributes/public/{netdiskID}")
    @NotNull
    Completable setPublic(@Path("netdiskID") @NotNull String netdiskID, @Body @NotNull PublicFile req);

    // netdisk/attributes/securityWall/{netdiskID}
    @PUT("netdisk/attributes/securityWall/{netdiskID}")
    @NotNull
    Completable setSecurityWall(@Path("netdiskID") @NotNull String netdiskID, @Body @NotNull SecurityWallBody req);

    // netdisk/attributes/tag/{netdiskID}
    @PUT("netdisk/attributes/tag/{netdiskID}")
    @NotNull
    Completable setTags(@Path("netdiskID") @NotNull String netdiskID, @Body @NotNull TagBody req);

    /**
     * Holds no state, and its constructor is private, so the only instance is the static INSTANCE
     * below.
     */
    final class UrlBuilder {

        static final UrlBuilder INSTANCE = new UrlBuilder();

        private UrlBuilder() {
        }

        // netdisk/thumbnail/{netdiskID}?width=200&height=200
        @NotNull
        public final String getThumbnailUrl(@NotNull String netdiskID) {
            // Throws at once when a Java caller passes null.
            Intrinsics.checkParameterIsNotNull(netdiskID, "netdiskID");
            // The path is appended to apiHost() with no separator, so any slash between host and
            // path comes from apiHost(). For netdiskID "abc" the result is apiHost() +
            // "netdisk/thumbnail/abc?width=200&height=200". The id is inserted unencoded and the
            // size is always 200 by 200.
            return RetrofitUtil.apiHost() + String.format("netdisk/thumbnail/%s?width=200&height=200", netdiskID);
        }

        /**
         * GET netdisk/download/{netdiskID}?password={password}&jwt={jwt}
         *
         * @param password 下载密码，为空时不附加
         * @param jwt      下载用的jwt，为空时不附加
         */
        @NotNull
        public final String getDownloadUrl(@NotNull String netdiskID, @Nullable String password, @Nullable String jwt) {
            Intrinsics.checkParameterIsNotNull(netdiskID, "netdiskID");
            // A LinkedHashMap keeps insertion order, so when both values are given password comes
            // before jwt in the query.
            Map params = new LinkedHashMap();
            // A value that is null, empty or only whitespace is skipped, so "  " adds no password
            // parameter.
            if (!(password == null || StringsKt.isBlank((CharSequence) password))) {
                params.put("password", password);
            }
            if (!(jwt == null || StringsKt.isBlank((CharSequence) jwt))) {
                params.put("jwt", jwt);
            }
            // netdiskID is inserted unencoded; the query part is whatever toRequestParams builds
            // from the zero to two collected entries.
            return RetrofitUtil.apiHost() + "netdisk/download/" + netdiskID + StringExtKt.toRequestParams(params);
        }

        /**
         * Default-argument bridge. Mask bit 2 is password and bit 4 is jwt; bit 1 would be
         * netdiskID, which has no default. With mask 6 both are set to null, so the URL carries no
         * query values. handler is not read.
         */
        public static String getDownloadUrl$default(UrlBuilder builder, String netdiskID, String password, String jwt, int mask, Object handler) {
            if ((mask & 2) != 0) {
                password = null;
            }

            if ((mask & 4) != 0) {
                jwt = null;
            }

            return builder.getDownloadUrl(netdiskID, password, jwt);
        }
    }
}
