/*
 * Asks a remote service to turn a bound voice message into text and reports progress through a
 * listener. A caller binds an AudioMessage and an optional ConvertEventListener, then calls
 * audioToText. That call moves convertStatus to CONVERTING and later to SUCCESS or FAILURE, and
 * notifies the listener on each change. The public status and text fields let the result be read
 * afterwards without a listener.
 */
package com.syvonix.finochat.utils

import android.annotation.SuppressLint
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.rest.ApiService
import com.syvonix.finochat.rest.RetrofitUtil
import org.gallarel.androidsdk.rest.model.message.AudioMessage

class AudioTextConverter {

    private lateinit var audioMessage: AudioMessage

    private var convertEventListener: ConvertEventListener? = null

    var convertStatus = ConvertStatus.NONE

    var convertedText: String? = null

    /**
     * Must run before audioToText, since audioMessage is lateinit and reading it while unbound
     * throws.
     */
    fun bind(audioMessage: AudioMessage, convertEventListener: ConvertEventListener? = null) {
        this.audioMessage = audioMessage
        this.convertEventListener = convertEventListener
    }

    @SuppressLint("CheckResult")
    fun audioToText() {
        convertStatus = ConvertStatus.CONVERTING
        convertEventListener?.onConvertStatusChanged(convertStatus)
        val url: String = audioMessage.url
        RetrofitUtil.retrofit()
            .create(ApiService::class.java)
            .audioToText(url)
            .asyncIO()
            .subscribe({
                // A null or empty result list counts as failure, and convertedText keeps whatever
                // value it held before.
                if (it.isNullOrEmpty()) {
                    convertStatus = ConvertStatus.FAILURE
                    convertEventListener?.onConvertStatusChanged(convertStatus)
                } else {
                    convertStatus = ConvertStatus.SUCCESS
                    // Takes the first non-empty entry, so a response of ["", "hi"] gives "hi".
                    convertedText = it.first { item -> item.isNotEmpty() }
                    convertEventListener?.onConvertStatusChanged(convertStatus, convertedText)
                }
            }, {
                // Errors from the request arrive here; they are logged and then reported as
                // FAILURE with no text.
                Log.e("AudioTextConverter", "audioToText : ${it.localizedMessage}")
                convertStatus = ConvertStatus.FAILURE
                convertEventListener?.onConvertStatusChanged(convertStatus)
            })
    }


}
