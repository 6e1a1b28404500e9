/*
 * Builds the caption for an open-account or risk-assessment invitation from the person's
 * department. It then draws the invitation image and hands it to BitmapUploadCallback, which
 * carries this consumer and its caption onward.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.poster2.drawAccountInvitation
import io.reactivex.functions.Consumer

internal class InviteDetailConsumer(
        val inviteType: String,
        val context: Context,
        val type: Int,
        val shareParams: FinoChatOption.ShareAppletParams?,
        val pathParams: FinoChatOption.ShareAppletParams?,
        val routeParams: Map<String, Any>,
        val roomId: String
) : Consumer<PersonalDetail> {
    override fun accept(t: PersonalDetail) {
        // Any inviteType other than INVITE_OPEN_ACCOUNT gets the risk-assessment caption.
        val description = if (inviteType == "INVITE_OPEN_ACCOUNT") {
            "${t.department}开户邀请"
        } else {
            "${t.department}风险测评"
        }
        drawAccountInvitation(context, t.name
                    ?: "", type, BitmapUploadCallback(this@InviteDetailConsumer, description))

    }
}
