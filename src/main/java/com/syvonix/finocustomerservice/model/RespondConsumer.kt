/*
 * Handles a loaded PersonalDetail by drawing an account-invitation bitmap with
 * drawAccountInvitation. When drawing succeeds, it shares that bitmap as a WeChat mini-program
 * card through the WechatShareApi that ARouter provides. The item id picks the text suffix, and
 * the same text is passed as both the card's title and its description.
 */
package com.syvonix.finocustomerservice.model

import android.content.Context
import android.graphics.Bitmap

import com.alibaba.android.arouter.launcher.ARouter

import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.share.api.WechatShareApi

import com.syvonix.finocustomerservice.poster2.drawAccountInvitation

import io.reactivex.functions.Consumer

internal class RespondConsumer<T>(
    private val item: FunctionItem,
    private val context: Context,
    private val image: Int,
    private val param: FinoChatOption.ShareAppletParams,
    private val path: String
) : Consumer<PersonalDetail> {

    override fun accept(t: PersonalDetail) {
        // Share title: the department followed by the label of the shared function
        val department = "${t.department}${if (item.id == "INVITE_OPEN_ACCOUNT") "开户邀请" else "风险测评"}"
        drawAccountInvitation(
            context,
            t.name ?: "",
            image,
            object : SimpleCallBack<Bitmap>() {
                override fun onSuccess(data: Bitmap?) {
                    // A null bitmap ends the flow quietly, with no share and no error.
                    data?.run {
                        ARouter.getInstance().navigation(WechatShareApi::class.java)?.shareMiniProgramToWeChat(
                            context,
                            param.miniProgramId,
                            path,
                            department,
                            department,
                            this,
                            param.type
                        )
                    }
                }
            })
    }

}
