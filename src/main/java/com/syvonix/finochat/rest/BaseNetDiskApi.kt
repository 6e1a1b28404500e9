/*
 * Declares Retrofit calls to the netdisk service for attribute lookups, favoriting, single and
 * combined forwarding, deleting or redacting a file, and reporting and reading trace logs. Each
 * call takes either a netdisk id as a path segment or a request object as a converted body. It
 * returns one converted result through a Single, or only completion through a Completable.
 * getTrace pages the log with page and a length that defaults to 20 entries.
 */
package com.syvonix.finochat.rest

import com.syvonix.finochat.model.space.CombineForwardNetdiskReq
import com.syvonix.finochat.model.space.CombineForwardNetdiskSuccResp
import com.syvonix.finochat.model.space.FileReq
import com.syvonix.finochat.model.space.FileRsp
import com.syvonix.finochat.model.space.ForwardMultiReq
import com.syvonix.finochat.model.space.ForwardMultiRsp
import com.syvonix.finochat.model.space.PublicFile
import com.syvonix.finochat.model.space.ReportTraceReq
import com.syvonix.finochat.model.space.ReportTraceRes
import com.syvonix.finochat.model.space.SecurityWallBody

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BaseNetDiskApi {

    @GET("netdisk/attributes/public/{netdiskID}")
    fun isPublic(
            @Path("netdiskID") netdiskID: String
    ): Single<PublicFile>

    @GET("netdisk/attributes/securityWall/{netdiskID}")
    fun getSecurityWall(
            @Path("netdiskID") netdiskID: String
    ): Single<SecurityWallBody>

    @POST("netdisk/favorite")
    fun favorite(
            @Body fileReq: FileReq
    ): Single<FileRsp>

    /**
     * forwardMultiple and combineForward post to netdisk paths that differ only by the -res
     * suffix. They take different request types and return different response types.
     */
    @POST("netdisk/multi-forward")
    fun forwardMultiple(
            @Body body: ForwardMultiReq
    ): Single<ForwardMultiRsp>

    @POST("netdisk/multi-forward-res")
    fun combineForward(
            @Body fileReq: CombineForwardNetdiskReq
    ): Single<CombineForwardNetdiskSuccResp>

    @DELETE("netdisk/timeline/{netdiskID}")
    fun deleteFile(
            @Path("netdiskID") netdiskID: String
    ): Completable

    /**
     * This uses the same id path as deleteFile plus a redact segment. Like deleteFile, it reports
     * only completion or an HTTP error.
     */
    @DELETE("netdisk/timeline/{netdiskID}/redact")
    fun redactFile(
            @Path("netdiskID") netdiskID: String
    ): Completable

    /**
     * 上报应用合规日志
     */
    @POST("netdisk/trace")
    fun reportTrace(
            @Body body: ReportTraceReq
    ): Completable

    /**
     * 获取应用合规上报日志
     */
    @GET("netdisk/trace/{netdiskID}")
    fun getTrace(@Path("netdiskID") netdiskID: String, @Query("page") page: Int, @Query("length") length: Int = 20): Single<ReportTraceRes>


}
