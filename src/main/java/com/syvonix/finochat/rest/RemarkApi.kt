/*
 * Reads and writes a user's remark map, keyed by string, through the remark service.
 */
package com.syvonix.finochat.rest

import com.syvonix.finochat.model.contact.Remark
import com.syvonix.finochat.services.ServiceFactory

import java.util.HashMap

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface RemarkApi {

    /**
     * The fcid default reads the current session at call time, and the !! throws when there is no
     * session.
     */
    @GET("remark/cust/{fcid}")
    fun getRemark(@Path("fcid") fcid: String = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
        : Single<HashMap<String, Remark>>

    @POST("remark/cust/{fcid}")
    fun putRemark(@Path("fcid") fcid: String, @Body body: Map<String, Remark>): Completable

}
