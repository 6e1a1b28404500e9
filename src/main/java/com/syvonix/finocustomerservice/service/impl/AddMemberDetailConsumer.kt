/*
 * Turns a PersonalDetail into an invitation: it draws an account-invitation image and hands it to
 * AppletImageUploadCallback, whose later steps read this instance's context, share and path params
 * and room id.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.poster2.drawAccountInvitation
import io.reactivex.functions.Consumer

internal class AddMemberDetailConsumer(
        val context: Context,
        val type: Int,
        val shareParams: FinoChatOption.ShareAppletParams?,
        val pathParams: FinoChatOption.ShareAppletParams?,
        val roomId: String) : Consumer<PersonalDetail> {

    override fun accept(t: PersonalDetail) {
        val description = "${t.name}邀请您加入星河集团，科技赋能，让您展业更轻松。"
        // Throws if no session is current; this map later becomes the applet's REDIRECT_TO_PAGE
        // query value.
        val routeParams = mapOf("page" to "/packages/kunlun/pages/addmembers/index", "query" to mapOf("fcid" to (ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)))
        // A null name is drawn as an empty string.
        drawAccountInvitation(context, t.name
                ?: "", type, AppletImageUploadCallback(this@AddMemberDetailConsumer, description, routeParams))
    }
}
