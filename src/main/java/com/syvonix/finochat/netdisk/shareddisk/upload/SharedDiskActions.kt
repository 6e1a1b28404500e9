/*
 * Top-level actions on a shared-disk file: forwarding it, posting it to an applet, deciding
 * whether it can be previewed, and downloading it into the public Downloads folder. Forwarding and
 * applet sharing both rebuild the file's JSON content with its netdisk id set as url. Downloading
 * chains a media-cache download, a storage-permission check, a copy to Downloads and media-scanner
 * registration, then shows a toast. The three actions that do work wrap their bodies in a try that
 * drops any exception without feedback.
 */
package com.syvonix.finochat.netdisk.shareddisk.upload

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.space.SharedDiskFile
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.api2.NetdiskApi
import com.syvonix.finochat.repository.matrix.downloadMedia
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.utils.startApplet
import com.alibaba.android.arouter.launcher.ARouter
import java.net.URLEncoder
import org.json.JSONObject
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message

fun forwardFile(
        activity: Activity,
        data: SharedDiskFile
) {
    try {
        // Parses the stored JSON content and sets url to the netdisk id, overwriting any existing
        // url. Malformed content throws, and the forward is skipped.
        val content = JSONObject(data.content)
                .put("url", data.netdiskId)
                .toString()
        // Looks up the forward manager through ARouter and hands it the rebuilt content.
        ARouter.getInstance()
                .navigation(IForwardManager::class.java)
                .sendForward(activity, ForwardContent(content, ""))
    } catch (e: Exception) {
    }
}

fun shareToAdviserZone(
        context: Context,
        file: SharedDiskFile
) {
    try {
        val content = JSONObject(file.content)
                .put("url", file.netdiskId)
                .toString()
        // The whole query, raw JSON included, is URL-encoded as UTF-8 once. With no current
        // session, the fcid value becomes the text null.
        val query = URLEncoder.encode(
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId}&fileContent=$content",
                "utf-8"
        )
        startApplet(context, "adviser_zone", "/pages/tweet/tweet-create", query)
    } catch (e: Exception) {
    }
}

/**
 * True only for image or video types when netdiskType isn't 1, the business type isn't TAMP and
 * the extension isn't gif or bmp. For example, photo.GIF lowercases to gif and returns false. A
 * name with no dot has no suffix and passes that test.
 */
fun canPreview(file: SharedDiskFile): Boolean {
    val suffix = file.fileName.substringAfterLast(".", "").toLowerCase()
    val isSupportSuffix = listOf("gif", "bmp").contains(suffix)
    val isSupportType = listOf("m.image", "m.video").contains(file.type)
    return isSupportType && file.netdiskType != "1" && ServiceFactory.getInstance().options.swan.businessType != "TAMP" && !isSupportSuffix
}

fun downloadFile(
        activity: Activity,
        data: SharedDiskFile
) {
    try {
        val url = NetdiskApi.INSTANCE.getDownloadUrl(data.netdiskId, null, null)
        val event = data.getMessage<Message>()
        val loadingDialog = activity.loadingDialog("文件下载中...")
        // With no current session, this throws to the outer catch, so nothing is downloaded.
        val mediasCache =
                ServiceFactory.getInstance().sessionManager.getCurrentSession()?.mediasCache
                        ?: throw NullPointerException()

        // The cast requires a MediaMessage; any other message type throws ClassCastException,
        // which the outer catch absorbs. Errors after subscription go to IgnoreErrorConsumer, so a
        // failed download shows no message.
        mediasCache.downloadMedia(url, (event as MediaMessage).mimeType)
                .onLoading {
                    // Shows or hides the dialog as the loading state changes.
                    loadingDialog.toggleVisibility(it)
                }
                .subscribe({ file ->
                    activity.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                        // Runs only once write permission is granted. It copies the downloaded
                        // file into public Downloads under the shared-disk file name.
                        val targetFile =
                                FileUtils.saveFileTo(
                                        file,
                                        Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DOWNLOADS
                                        ),
                                        data.fileName
                                )
                        // A null result from saveFileTo means the copy failed, and a save-failed
                        // toast is shown.
                        val toast = if (targetFile == null) {
                            Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT)
                        } else {
                            val targetPath = targetFile.absolutePath
                            // The file is registered through both the scanner connection and the
                            // scan broadcast so that media apps pick it up. The listener only
                            // logs.
                            MediaScannerConnection.scanFile(
                                    activity,
                                    arrayOf(targetPath),
                                    null,
                                    MediaScanListener
                            )
                            activity.sendBroadcast(
                                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                                        this.data = Uri.parse("file://$targetPath")
                                    }
                            )
                            // The success toast includes the absolute path the file was saved to.
                            Toast.makeText(
                                    activity,
                                    "${activity.getString(R.string.saved)}至$targetPath",
                                    Toast.LENGTH_SHORT
                            )
                        }
                        toast.show()
                    })
                }, IgnoreErrorConsumer)
    } catch (e: Exception) {
    }
}
