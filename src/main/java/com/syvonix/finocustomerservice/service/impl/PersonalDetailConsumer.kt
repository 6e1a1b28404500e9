/*
 * Starts the product share flow: when a PersonalDetail arrives, it draws a product poster and
 * gives drawProductDetail a ShareImageCallBack, which receives the Bitmap, uploads it and sends an
 * applet message. The constructor fields are held only for that later step, where the upload
 * listener reads appletParams, webViewParams, query, roomId and context.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.poster2.drawProductDetail
import io.reactivex.functions.Consumer

class PersonalDetailConsumer(
        val productId: String,
        val context: Context,
        val price: Double?,
        val productTitle: String?,
        val appletParams: FinoChatOption.ShareAppletParams?,
        val webViewParams: FinoChatOption.ShareAppletParams,
        val query: Map<*, *>,
        val roomId: String) : Consumer<PersonalDetail?> {

    /**
     * The received detail is not read, so a null value still triggers drawing; a null title is
     * drawn as an empty string.
     */
    override fun accept(t: PersonalDetail?) {
        drawProductDetail(context, productId, price, productTitle ?: "", ShareImageCallBack(this, productId))
    }

}
