/*
 * Logs RxJava errors from applet picture capture under the ShareModule log tag.
 */
package com.syvonix.finoapplet.finchat

import android.util.Log
import io.reactivex.functions.Consumer

object CaptureErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        Log.e("ShareModule", "captureAppletPicture : ${t?.localizedMessage}")
    }

}
