/*
 * Handles the save action for file, image and video messages by copying the downloaded media into
 * user-visible storage. Both process and the static saveMedia refuse when the room is encrypted,
 * when it is marked secret, or when the file fails verification, and each refusal shows a toast.
 * Otherwise they report a download trace, fetch the media as a File and pass it to saveFile.
 * saveFile chooses where to write by SDK level: on Android Q and later it writes through a URI
 * from FileUtils on an IO thread, and on earlier versions it requests write permission and copies
 * into the public Downloads folder.
 */
package com.syvonix.finochatmessage.chat.listener

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.widget.Toast
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.model.space.Operation
import com.syvonix.finochat.repository.matrix.downloadMedia
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.trello.rxlifecycle2.LifecycleProvider
import java.io.File
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.VideoMessage

@SuppressLint("CheckResult")
class SaveOption(
    event: Event, private val messageItemListener: RoomMessageItemListener, message: Message
) : MediaOption(event, message) {

    override fun getMenuId(): Int = R.id.save

    /**
     * Only file, image and video message types get this menu entry.
     */
    override fun isTypeSupport(type: String): Boolean {
        return type == Message.MSGTYPE_FILE
                || type == Message.MSGTYPE_IMAGE
                || type == Message.MSGTYPE_VIDEO
    }

    override fun process() {
        // The !! throws if there is no current session; a null room only skips the room checks
        // below, because a safe call compared with true is false.
        val room = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler
            .getRoom(event.roomId)
        if (room?.isEncrypted == true) {
            Toast.makeText(context, R.string.fc_e2ee_room_forbid_save, Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (room?.state?.is_secret == true) {
            Toast.makeText(
                context, SecurityWallReplace.replace("此群是保密群，禁止保存"), Toast.LENGTH_SHORT
            ).show()
            return
        }
        // No verification result yet: retry once one arrives
        if (subject.value == null) {
            subject.subscribe { process() }
            return
        }
        // A false value means verification rejected the file.
        if (!subject.value!!) {
            Toast.makeText(context, SecurityWallReplace.replace("此文件是保密墙文件，禁止保存"), Toast.LENGTH_SHORT).show()
            return
        }
        if (room!!.state?.is_secret == true) {
            Toast.makeText(context, SecurityWallReplace.replace("此群是保密群，禁止保存"), Toast.LENGTH_SHORT)
                .show()
            return
        }
        val mediaMessage = message as MediaMessage
        // The cast above already requires a MediaMessage; fileInfo stays null for any other
        // MediaMessage subtype and is passed to downloadMedia as it is.
        val fileInfo = when (message) {
            is ImageMessage -> (message as ImageMessage).file
            is VideoMessage -> (message as VideoMessage).file
            is FileMessage -> (message as FileMessage).file
            else -> null
        }
        // When url is null nothing is reported or downloaded, and no toast is shown.
        if (mediaMessage.url != null) {
            NetdiskService.INSTANCE.reportTrace(room!!.roomId, Operation.DOWNLOAD, mediaMessage.url, null)
            // The trace uses url while the download uses oUrl. The cast needs context to be a
            // LifecycleProvider, so the subscription is bound to that lifecycle.
            messageItemListener.downloadMedia(mediaMessage.oUrl, mediaMessage.mimeType, adapter, position, fileInfo)
                .bindToLifecycleSafely(context as LifecycleProvider<*>)
                .subscribe({
                    // The message body becomes the target file name; saveFile reduces it to its
                    // last path segment.
                    saveFile(context, it, this.message.body, (this.message as MediaMessage).mimeType)
                }, { e ->
                    Log.e("SaveOption", "process:", e)
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                })
        }
    }

    companion object {
        /**
         * The caller supplies the verification result as verify, where process reads it from
         * subject. The download is not lifecycle-bound, and any error shows the generic
         * save_failed text.
         */
        fun saveMedia(
            activity: Activity,
            mediaUrl: String,
            mimeType: String,
            filename: String,
            roomId: String?,
            verify: Boolean
        ) {
            val room = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler
                .getRoom(roomId)
            if (room?.isEncrypted == true) {
                Toast.makeText(activity, R.string.fc_e2ee_room_forbid_save, Toast.LENGTH_SHORT)
                    .show()
                return
            }
            if (room?.state?.is_secret == true) {
                Toast.makeText(
                    activity, SecurityWallReplace.replace("此群是保密群，禁止保存"), Toast.LENGTH_SHORT
                ).show()
                return
            }
            if (!verify) {
                Toast.makeText(activity, SecurityWallReplace.replace("此文件是保密墙文件，禁止保存"), Toast.LENGTH_SHORT).show()
                return
            }
            NetdiskService.INSTANCE.reportTrace(roomId, Operation.DOWNLOAD, mediaUrl, null)
            ServiceFactory.getInstance().sessionManager.currentSession!!.mediasCache
                .downloadMedia(mediaUrl, mimeType)
                .subscribe({
                    saveFile(activity, it, filename, mimeType)
                }, {
                    Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show()
                })
        }

        private fun baseFileName(filename: String, file: File): String {
            // For example, "a/b\c.png" becomes "c.png". "photos/" yields an empty name and "..",
            // "." or "" fall back to the downloaded file's own name, so a name can never point
            // outside the target folder.
            val name = filename.substringAfterLast('/').substringAfterLast('\\')
            return if (name.isEmpty() || name == "." || name == "..") file.name else name
        }

        fun saveFile(activity: Activity, file: File, filename: String, mime: String) {
            val name = baseFileName(filename, file)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val context = activity.application
                // The URI is created on the calling thread; if it is null the result is
                // save_failed and no copy is attempted.
                val uri = FileUtils.getUriQ(context, name, mime)
                // The copy runs on the IO scheduler and the toast on the main thread. The
                // application context is used for both, not the activity.
                io.reactivex.Observable.fromCallable {
                    val msg = uri?.let {
                        if (FileUtils.saveFileQ(context, file, it)) R.string.saved
                        else R.string.save_failed
                    } ?: R.string.save_failed
                    context.getString(msg)
                }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                    }, { e ->
                        Log.e("MessageOptions", "saveMedia", e)
                        Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                    })
            } else {
                // The copy and the toast happen only inside the callback that checkPermissions
                // receives.
                activity.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                    val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    // A null result from saveFileTo is treated as a failed save.
                    val f = FileUtils.saveFileTo(file, dir, name)
                    val toast = if (f == null) {
                        Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT)
                    } else {
                        val path = f.absolutePath
                        // Both the scanner connection and the legacy scan broadcast announce the
                        // new file, so gallery and file apps can index it.
                        MediaScannerConnection.scanFile(activity, arrayOf(path), null, null)
                        val media = android.content.Intent(
                            android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                        ).setData(android.net.Uri.parse("file://$path"))
                        activity.sendBroadcast(media)
                        // The success text is followed by "至" and the absolute path, so the user
                        // sees where the file went.
                        Toast.makeText(
                            activity, activity.getString(R.string.saved) + "至" + path,
                            Toast.LENGTH_SHORT
                        )
                    }
                    toast.show()
                })
            }
        }
    }
}
