/*
 * Downloads a netdisk file through the current session's media cache, saves it to device storage,
 * and reports a download trace. On invoke it builds a download URL from the file's netdisk id, its
 * optional security-wall password and the session authorization, then fetches the file on the IO
 * scheduler. The fetched file is saved under the message body as its name, using the saveFileQ
 * path on Android Q and later. Failures are logged, and a failure toast is posted on the UI
 * thread.
 */
package com.syvonix.finochat.netdisk

import android.app.Activity
import android.os.Build
import android.widget.Toast
import com.syvonix.finochat.model.space.Operation
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.netdisk.api2.NetdiskApi
import com.syvonix.finochat.repository.matrix.downloadMedia
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message

class DownloadFileAction(private val file: SpaceFile, private val message: Message?, private val activity: Activity, private val traceId: String?) : (() -> Unit) {
    override fun invoke() {
        val sessionManager = ServiceFactory.getInstance().sessionManager
        val currentSession = sessionManager.currentSession!!
        val url = NetdiskApi.INSTANCE.getDownloadUrl(file.netdiskID, file.securityWall?.password, currentSession.credentials.authorization)
        val mimeType = (message as MediaMessage).mimeType
        ServiceFactory.getInstance().sessionManager.currentSession!!.mediasCache.downloadMedia(url, mimeType)
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<File> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    FileSpaceFragment.saveFileQ(activity, it, message.body ?: "", mimeType)
                } else {
                    FileSpaceFragment.saveFile(activity, it, message.body ?: "")
                }
            }, Consumer {
                Log.e("FileSpaceFragment", "showFileOptionMenu", it)
                activity.runOnUiThread { Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show() }
            })
        // The trace is reported right after subscribing, so it is sent whether or not the download
        // later succeeds.
        NetdiskService.INSTANCE.reportTrace(traceId, Operation.DOWNLOAD, file.netdiskID, null)
    }
}
