/*
 * Lets the user forward a chat item to an external app (WeChat, Weibo or QQ). onCreate reads a
 * BaseForwardModel from the launching intent and builds a list with one row for each target the
 * app's share config enables. Tapping a row runs the matching sendTo* method, which records the
 * target in shareTarget, unwraps the message JSON, checks its msgtype against that target's
 * allowed list and hands off to a text, URL or media helper. Media comes from the session's media
 * cache, or is downloaded first while the loading dialog is shown. Success reports arrive either
 * through shareCallback or through onActivityResult, which uses shareTarget to route them; a
 * success sets RESULT_OK and closes the screen.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.OtherShareApi
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.utility.utils.setActionBar
import com.syvonix.utility.views.LoadingDialog
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbase.BaseResp
import java.io.File
import com.alibaba.android.arouter.launcher.ARouter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.gallarel.androidsdk.listeners.IMXMediaDownloadListener
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

/**
 * Needs to be started through Launcher.start, or an intent carrying the same extra key, because
 * onCreate closes the screen when the model is absent.
 */
class ForwardToExternalActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setupView runs, so every click handler can read it; reading it
     * before that assignment throws because it is lateinit.
     */
    private lateinit var forwardModel: BaseForwardModel

    /**
     * Holds the last target tapped, as "WeChat", "WeiBo" or "QQ". onActivityResult routes only
     * "QQ" and "WeiBo"; WeChat results come back through shareCallback instead.
     */
    private var shareTarget: String? = null
    /**
     * Kept as its own Lazy so that onDestroy can check isInitialized and avoid building a dialog
     * only to dismiss it.
     */
    private val loadingDialogLazy = lazy {
        LoadingDialog(this, getString(R.string.fc_is_loading))
    }
    private val loadingDialog: LoadingDialog by loadingDialogLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finocontacts_activity_forward_to_external)

        // A missing extra gives null. The screen then shows a toast and closes without setting any
        // result.
        val forwardModel = intent.getParcelableExtra<BaseForwardModel>("FORWARD_KEY_BASE_MODEL")
        if (forwardModel == null) {
            Toast.makeText(this, R.string.fc_forward_the_content_is_not_supported, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // The local val shadows the field; this assignment is what initializes the lateinit
        // property.
        this.forwardModel = forwardModel

        setupView()
        // Registers with the Weibo API once for this screen, and only when Weibo sharing is
        // enabled, so it is in place before any Weibo share is attempted.
        registerWeibo()
    }

    override fun onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity,
        // which matters when a download is still showing it.
        if (loadingDialogLazy.isInitialized()) {
            loadingDialog.dismiss()
        }
        super.onDestroy()
    }

    private fun setupView() {
        setActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
        }

        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Each row is a pair of (title string res, icon drawable res). The title res also serves
        // as the key that the click handler matches on.
        val adapter = BaseListAdapter<Pair<Int, Int>>(DiffItemCallback())
        adapter
            .item(
                R.layout.finocontacts_item_forward_to_external,
                { v: View -> BaseAdapter.ViewHolder(v) },
                { holder, data: Pair<Int, Int>, position: Int ->
                    val (title, iconRes) = data
                    val tvTitle = holder.itemView.findViewById<TextView>(R.id.tvTitle)
                    val ivIcon = holder.itemView.findViewById<ImageView>(R.id.ivIcon)
                    val divider = holder.itemView.findViewById<View>(R.id.divider)

                    // The target name is formatted into one shared template string, so all three
                    // rows use the same wording.
                    tvTitle.text = getString(R.string.fc_forward_to_where, getString(title))
                    ivIcon.setBackgroundResource(iconRes)

                    // Hides the divider only under the last row, found by comparing position with
                    // the adapter's current item count.
                    if (position == adapter.itemCount - 1) {
                        divider.visibility = View.GONE
                    }
                },
                null,
                { _, data: Pair<Int, Int>, _ ->
                    when (data.first) {
                        // Dispatch is keyed on the title string res, so the three title resources
                        // have to stay distinct.
                        R.string.fc_wechat -> sendToWeChat()
                        R.string.fc_weibo -> sendToWeibo()
                        R.string.fc_qq -> sendToQQ()
                    }
                },
                { true }
            )

        // Rows appear in the order WeChat, Weibo, QQ, and any target the app config turns off is
        // skipped; with all three off the list is empty.
        val data = ArrayList<Pair<Int, Int>>()
        val shareConfig = ServiceFactory.getInstance().options.appConfig.share

        if (shareConfig.shareToWechat) {
            data.add(R.string.fc_wechat to R.drawable.finocontacts_ic_forward_to_wechat)
        }

        if (shareConfig.shareToWeibo) {
            data.add(R.string.fc_weibo to R.drawable.finocontacts_ic_forward_to_weibo)
        }

        if (shareConfig.shareToQQ) {
            data.add(R.string.fc_qq to R.drawable.finocontacts_ic_forward_to_qq)
        }

        adapter.submitList(data)
        rvList.adapter = adapter
    }

    /**
     * Accepts two model kinds. ForwardContent carries a serialized message JSON and ForwardText
     * carries plain text; any other model gets the unsupported toast.
     */
    private fun sendToWeChat() {
        // Set before any branch is taken, so the target is recorded even when the content later
        // turns out to be unsupported.
        shareTarget = "WeChat"
        // Copying the property into a local val lets the is-checks below smart-cast it.
        val forwardModel = forwardModel
        if (forwardModel is ForwardContent) {
            // Gson returns null for empty input, and that case is shown as unsupported; malformed
            // JSON makes fromJson throw rather than return null.
            val content = gson.fromJson(forwardModel.content, JsonObject::class.java)
            if (content == null) {
                showUnsupportedToast(R.string.fc_wechat)
                return
            }
            // Accepts either a full event, whose payload sits under "content", or a bare content
            // object. For example, {"type":…,"content":{"msgtype":"m.text",…}} is unwrapped to the
            // inner object, while {"msgtype":"m.text",…} is used as given.
            val c = if (content.has("content")) {
                content.getAsJsonObject("content")
            } else content
            // When no message type can be read, the tap does nothing at all and shows no toast.
            val msgType = JsonUtils.getMessageMsgType(c) ?: return
            // WeChat is the only target whose list also includes "m.file"; the Weibo and QQ lists
            // stop at "m.video", so file messages get the unsupported toast there.
            if (msgType in arrayListOf(
                    "m.text",
                    "m.alert",
                    "m.emote",
                    "m.url",
                    "m.image",
                    "m.video",
                    "m.file"
                )
            ) {
                sendWeChatContent(msgType, c)
            } else {
                showUnsupportedToast(R.string.fc_wechat)
            }
        } else if (forwardModel is ForwardText) {
            shareTextToWeChat(forwardModel.text)
        } else {
            showUnsupportedToast(R.string.fc_wechat)
        }
    }

    private fun sendToWeibo() {
        // Same flow as sendToWeChat, but without "m.file" support; the "WeiBo" spelling must match
        // the branch in onActivityResult.
        shareTarget = "WeiBo"
        val forwardModel = forwardModel
        if (forwardModel is ForwardContent) {
            val content = gson.fromJson(forwardModel.content, JsonObject::class.java)
            if (content == null) {
                showUnsupportedToast(R.string.fc_weibo)
                return
            }
            val c = if (content.has("content")) {
                content.getAsJsonObject("content")
            } else content
            val msgType = JsonUtils.getMessageMsgType(c) ?: return
            if (msgType in arrayListOf(
                    "m.text",
                    "m.alert",
                    "m.emote",
                    "m.url",
                    "m.image",
                    "m.video"
                )
            ) {
                sendWeiboContent(msgType, c)
            } else {
                showUnsupportedToast(R.string.fc_weibo)
            }
        } else if (forwardModel is ForwardText) {
            shareTextToWeibo(forwardModel.text)
        } else {
            showUnsupportedToast(R.string.fc_weibo)
        }
    }

    private fun sendToQQ() {
        // Same flow as sendToWeibo; the "QQ" value is what onActivityResult uses to route the QQ
        // result.
        shareTarget = "QQ"
        val forwardModel = forwardModel
        if (forwardModel is ForwardContent) {
            val content = gson.fromJson(forwardModel.content, JsonObject::class.java)
            if (content == null) {
                showUnsupportedToast(R.string.fc_qq)
                return
            }
            val c = if (content.has("content")) {
                content.getAsJsonObject("content")
            } else content
            val msgType = JsonUtils.getMessageMsgType(c) ?: return
            if (msgType in arrayListOf(
                    "m.text",
                    "m.alert",
                    "m.emote",
                    "m.url",
                    "m.image",
                    "m.video"
                )
            ) {
                sendQQContent(msgType, c)
            } else {
                showUnsupportedToast(R.string.fc_qq)
            }
        } else if (forwardModel is ForwardText) {
            shareTextToQQ(forwardModel.text)
        } else {
            showUnsupportedToast(R.string.fc_qq)
        }
    }

    /**
     * where is the string res of the target name, and it is formatted into the shared unsupported
     * message.
     */
    private fun showUnsupportedToast(where: Int) {
        Toast.makeText(
            this,
            getString(R.string.fc_forward_the_content_to_where_is_not_supported, getString(where)),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun shareTextToWeChat(text: String?) {
        // The call is skipped without any message if no WechatShareApi is registered with ARouter.
        // Null text is sent as an empty string, and the result comes back through shareCallback.
        ARouter.getInstance().navigation(WechatShareApi::class.java)?.shareTextToWeChat(this, text ?: "", 0, shareCallback)
    }

    private fun shareMiniProgram(content: JsonElement?) {
        ARouter.getInstance().navigation(WechatShareApi::class.java)?.let { api ->
            val message = JsonUtils.toAppletMessage(content)
            message?.info?.let { info ->
                val title = info.appTitle
                val desc = info.appDescription
                val image = BitmapFactory.decodeResource(resources, R.drawable.def_url_image)
                val username = info.appId
                api.shareMiniProgramToWeChat(
                    this,
                    "SESSION",
                    title,
                    desc,
                    image,
                    username,
                    "RELEASE",
                    info.appStartParams.pageURL,
                    info.appStartParams.pageURL,
                    false,
                    object : WechatShareApi.ShareApiCallback<Any> {
                        override fun onSuccess(result: Any) {
                        }

                        override fun onCancel() {

                        }

                        override fun onFailure(code: Int, message: String) {

                        }
                    }
                )
            }
        }
    }

    /**
     * Decodes the content into URL info and shares its url, title and description with a bundled
     * placeholder thumbnail. Missing fields become empty strings, and a message without info sends
     * nothing.
     */
    private fun shareUrlToWeChat(content: JsonElement?) {
        ARouter.getInstance().navigation(WechatShareApi::class.java)?.let {
            val message = JsonUtils.toUrlMessage(content)
            message?.info?.let { info ->
                it.shareUrlToWeChat(this, info.url ?: "", info.title ?: "", info.description ?: "", BitmapFactory.decodeResource(resources, R.drawable.def_url_image), 0, shareCallback)
            }
        }
    }

    private fun shareTextToQQ(text: String?) {
        // The same text is passed as both of the first two text arguments of shareImageTextToQQ.
        // The result arrives later in onActivityResult, routed by shareTarget.
        ARouter.getInstance().navigation(OtherShareApi::class.java)?.shareImageTextToQQ(this, text, text)
    }

    /**
     * Null title, description and url become empty strings, while the image from the message info
     * is passed through unchanged.
     */
    private fun shareUrlToQQ(content: JsonElement?) {
        ARouter.getInstance().navigation(OtherShareApi::class.java)?.let {
            val message = JsonUtils.toUrlMessage(content)
            message?.info?.let { info ->
                it.shareImageTextToQQ(this, info.title ?: "", info.description ?: "", info.url ?: "", info.image)
            }
        }
    }

    private fun shareTextToWeibo(text: String?) {
        // Passes an empty first argument together with the text; null text becomes an empty
        // string.
        ARouter.getInstance().navigation(OtherShareApi::class.java)?.shareMessageToWeiBo("", text ?: "")
    }

    private fun shareLocationToWeChat(content: JsonElement?) {
        ARouter.getInstance().navigation(WechatShareApi::class.java)?.let {
            val message = JsonUtils.toLocationMessage(content)
            message?.info?.let { info ->
                it.shareLocationToWeChat(this, info.longitude, info.latitude, 0)
            }
        }
    }

    /**
     * QQ path for images and videos. It reuses a copy already in the public Downloads folder if
     * there is one; otherwise it copies the cached media there, or downloads it first and then
     * copies it. The resulting path then goes to shareImageToQQ for images or to shareToQZone for
     * videos, and any other type does nothing.
     */
    private fun shareFileMessage(content: JsonElement?) {
        val message = JsonUtils.toFileMessage(content)
        val shareToQQ = { file: File ->
            val api = ARouter.getInstance().navigation(OtherShareApi::class.java)
            when (message.msgtype) {
                "m.video" -> api?.shareToQZone(this, null, file.absolutePath)
                "m.image" -> api?.shareImageToQQ(this, file.absolutePath)
                else -> Unit
            }
        }

        // The file name inside Downloads is message.url passed through nameInsideDir, so a url
        // that would resolve outside that folder is cut down to its last path segment.
        val body = nameInsideDir(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            message.url
        )
        // Copies the cached file into the public downloads folder before sharing it
        val saveTo = { file: File ->
            checkPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                {
                    // Runs only after checkPermissions grants write access to external storage. A
                    // null result from saveFileTo means nothing is shared.
                    val newFile = FileUtils.saveFileTo(
                        file,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        body
                    )
                    if (newFile != null) {
                        shareToQQ(newFile)
                    }
                }
            )
        }

        // A non-empty file already in Downloads under the same name is shared directly, which
        // skips both the cache lookup and the permission request; an empty file is treated as
        // missing.
        val externalStoragePublicDirectory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(externalStoragePublicDirectory, body)

        if (file.exists() && file.length() > 0) {
            shareToQQ(file)
            return
        }

        // Requires a logged-in session; with no current session the !! throws.
        val mediaCache = ServiceFactory.getInstance().sessionManager.currentSession!!.mediasCache
        val config = ServiceFactory.getInstance().sessionManager.currentSession!!.homeServerConfig
        // Even on a cache hit the file goes through saveTo, so QQ always receives the copy in
        // Downloads and never the cache file itself.
        val file1 = mediaCache.mediaCacheFile(message.url, message.info.mimetype)
        if (file1 != null) {
            saveTo(file1)
            return
        }
        // On a cache miss the download starts here. Start and finish toggle the loading dialog,
        // and on completion the cache is read again so that the new file can be copied and shared.
        val downloadId = mediaCache.downloadMedia(
            this,
            config,
            message.url,
            message.info.mimetype,
            message.file,
            object : IMXMediaDownloadListener {
                override fun onDownloadError(
                    downloadId: String?, jsonUtils: JsonElement?
                ) {
                    // Dialog calls are posted with runOnUiThread, so they run on the main thread
                    // whichever thread delivers the listener callback.
                    runOnUiThread { loadingDialog.dismiss() }
                }

                override fun onDownloadProgress(
                    downloadId: String?, stats: IMXMediaDownloadListener.DownloadStats?
                ) {
                }

                override fun onDownloadComplete(downloadId: String?) {
                    runOnUiThread { loadingDialog.dismiss() }
                    val newFile = mediaCache.mediaCacheFile(message.url, message.info.mimetype)
                    // Relies on the cache holding the file once the download reports completion; a
                    // null lookup throws at the !!.
                    saveTo(newFile!!)
                }

                override fun onDownloadStart(downloadId: String?) {
                    runOnUiThread { loadingDialog.show() }
                }

                override fun onDownloadCancel(downloadId: String?) {

                }
            })
        val lock = { status: Boolean ->
        }
        // A non-negative progress value for the returned id means the download is being tracked,
        // and a second listener is then attached to it.
        if (mediaCache.getProgressValueForDownloadId(downloadId) >= 0) {
            mediaCache.addDownloadListener(
                downloadId,
                object : MXMediaDownloadListener() {

                    override fun onDownloadStart(downloadId: String?) {
                        lock(true)
                    }

                    override fun onDownloadError(
                        downloadId: String?, jsonUtils: JsonElement?
                    ) {
                        lock(false)
                    }

                    override fun onDownloadComplete(downloadId: String?) {
                        lock(false)
                    }

                })
        }
    }

    /**
     * WeChat path for images, videos and files. It takes the media from the session cache or
     * downloads it, then shares it either through the WeChat API (images up to the size limit) or
     * through an ACTION_SEND intent aimed at the WeChat package.
     */
    private fun shareMediaToWeChat(content: JsonElement?) {
        val message = JsonUtils.toFileMessage(content)
        // The message body becomes the file name of the copy shared by intent, and nameInsideDir
        // keeps that copy inside the cache file's own folder.
        val body = message.body
        val mediaCache = ServiceFactory.getInstance().sessionManager.currentSession!!.mediasCache
        val config = ServiceFactory.getInstance().sessionManager.currentSession!!.homeServerConfig

        val shareTo = { file: File, mimeType: String, title: String ->
            val newFile = FileUtils.saveFileTo(file, file.parentFile, nameInsideDir(file.parentFile, body))
            val uri = FileUtils.toContentUri(this, newFile)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.setPackage("com.tencent.mm")
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
            val realMimeType = if (mimeType.startsWith("audio/")) {
                "application/octet-stream"
            } else {
                mimeType
            }
            intent.type = realMimeType
            startActivity(
                Intent.createChooser(intent, title)
            )
        }
        // Chooses the share route from msgtype, with the already resolved local file as input.
        val shareToWeChat = { file: File ->
            when (message.msgtype) {
                "m.image" -> {
                    // 10 * 1024 * 1024 = 10,485,760 bytes. A 12 MB image goes through the system
                    // share intent, while a 2 MB one is decoded to a Bitmap and sent through the
                    // WeChat API, whose result reaches shareCallback.
                    if (file.length() > 10 * 1024 * 1024) {
                        shareTo(file, "image/*", "分享图片")
                    } else {
                        ARouter.getInstance().navigation(WechatShareApi::class.java)?.shareImageToWeChat(
                            this,
                            BitmapFactory.decodeFile(file.absolutePath),
                            0,
                            shareCallback
                        )
                    }
                }
                "m.video" -> {
                    shareTo(file, "video/*", "分享视频")
                }
                else -> {
                    val mimeType =
                        FileUtils.getMimeType(this, FileUtils.toContentUri(this, file)) ?: "*/*"
                    shareTo(file, mimeType, "分享文件")
                }
            }
        }
        // A cached file skips the download and is shared straight away.
        val file = mediaCache.mediaCacheFile(message.url, message.info.mimetype)
        if (file != null) {
            shareToWeChat(file)
            return
        }
        // Same download flow as in shareFileMessage, except that here a cancel also dismisses the
        // dialog.
        val downloadId = mediaCache.downloadMedia(
            this,
            config,
            message.url,
            message.info.mimetype,
            message.file,
            object : IMXMediaDownloadListener {
                override fun onDownloadError(
                    downloadId: String?, jsonUtils: JsonElement?
                ) {
                    runOnUiThread { loadingDialog.dismiss() }
                }

                override fun onDownloadProgress(
                    downloadId: String?, stats: IMXMediaDownloadListener.DownloadStats?
                ) {
                }

                override fun onDownloadComplete(downloadId: String?) {
                    runOnUiThread { loadingDialog.dismiss() }
                    val newFile = mediaCache.mediaCacheFile(message.url, message.info.mimetype)
                    shareToWeChat(newFile!!)
                }

                override fun onDownloadStart(downloadId: String?) {
                    runOnUiThread { loadingDialog.show() }
                }

                override fun onDownloadCancel(downloadId: String?) {
                    runOnUiThread { loadingDialog.dismiss() }
                }
            })
        val lock = { status: Boolean ->
        }
        if (mediaCache.getProgressValueForDownloadId(downloadId) >= 0) {
            mediaCache.addDownloadListener(
                downloadId,
                object : MXMediaDownloadListener() {

                    override fun onDownloadStart(downloadId: String?) {
                        lock(true)
                    }

                    override fun onDownloadError(
                        downloadId: String?, jsonUtils: JsonElement?
                    ) {
                        lock(false)
                    }

                    override fun onDownloadComplete(downloadId: String?) {
                        lock(false)
                    }

                })
        }
    }

    /**
     * Parses the content as a Message only to take its body; a null parse result is sent as an
     * empty text.
     */
    private fun shareWeChatText(content: JsonElement?) {
        val message = gson.fromJson(content, Message::class.java)
        shareTextToWeChat(message?.body)
    }

    /**
     * Returns name unchanged when, resolved against dir, it stays strictly below dir; otherwise it
     * returns only the last path segment, and it does the same when dir is null. For example, with
     * dir /Download, "clip.mp4" comes back as is, while "../clip.mp4" canonicalises to /clip.mp4,
     * which is outside the folder, and becomes "clip.mp4". Resolving to dir itself also fails,
     * because a separator is required after the base path.
     */
    private fun nameInsideDir(dir: File?, name: String): String {
        val base = (dir ?: return File(name).name).canonicalFile
        val target = File(base, name).canonicalFile
        return if (target.path.startsWith(base.path + File.separator)) name else File(name).name
    }

    /**
     * Sends title, description and url as three text arguments, with nulls replaced by empty
     * strings.
     */
    private fun shareUrlToWeibo(content: JsonElement?) {
        ARouter.getInstance().navigation(OtherShareApi::class.java)?.let {
            val message = JsonUtils.toUrlMessage(content)
            message?.info?.let { info ->
                it.shareMessageToWeiBo(info.title ?: "", info.description ?: "", info.url ?: "")
            }
        }
    }

    /**
     * Weibo path for both m.image and m.video. The cached or downloaded file is sent as a decoded
     * Bitmap for images and as a file path for videos; the result comes back through
     * onActivityResult.
     */
    private fun downloadAndShareImage(content: JsonElement?) {
        val message = JsonUtils.toFileMessage(content)
        val mediaCache = ServiceFactory.getInstance().sessionManager.currentSession!!.mediasCache
        val config = ServiceFactory.getInstance().sessionManager.currentSession!!.homeServerConfig
        val shareFile = { file: File ->
            val api = ARouter.getInstance().navigation(OtherShareApi::class.java)
            when (message.msgtype) {
                "m.video" -> api?.shareMessageToWeiBo("", "", null, null, null, file.absolutePath)
                "m.image" -> api?.shareMessageToWeiBo("", "", null, BitmapFactory.decodeFile(file.absolutePath))
                else -> Unit
            }
        }

        val file = mediaCache.mediaCacheFile(message.url, message.info.mimetype)
        if (file != null) {
            shareFile(file)
            return
        }
        val downloadId = mediaCache.downloadMedia(
            this,
            config,
            message.url,
            message.info.mimetype,
            message.file,
            object : IMXMediaDownloadListener {
                override fun onDownloadError(
                    downloadId: String?, jsonUtils: JsonElement?
                ) {
                    runOnUiThread { loadingDialog.dismiss() }
                }

                override fun onDownloadProgress(
                    downloadId: String?, stats: IMXMediaDownloadListener.DownloadStats?
                ) {
                }

                override fun onDownloadComplete(downloadId: String?) {
                    runOnUiThread { loadingDialog.dismiss() }
                    // Relies on the cache holding the file once the download completes; a null
                    // lookup throws at the !!.
                    val newFile = mediaCache.mediaCacheFile(message.url, message.info.mimetype)
                    shareFile(newFile!!)
                }

                override fun onDownloadStart(downloadId: String?) {
                    runOnUiThread { loadingDialog.show() }
                }

                override fun onDownloadCancel(downloadId: String?) {

                }
            })
        val lock = { status: Boolean ->
        }
        if (mediaCache.getProgressValueForDownloadId(downloadId) >= 0) {
            mediaCache.addDownloadListener(
                downloadId,
                object : MXMediaDownloadListener() {

                    override fun onDownloadStart(downloadId: String?) {
                        lock(true)
                    }

                    override fun onDownloadError(
                        downloadId: String?, jsonUtils: JsonElement?
                    ) {
                        lock(false)
                    }

                    override fun onDownloadComplete(downloadId: String?) {
                        lock(false)
                    }

                })
        }
    }

    private fun shareQQTextFromMessage(content: JsonElement?) {
        // Parses the content as a Message only to take its body, and null is handled by
        // shareTextToQQ.
        val message = gson.fromJson(content, Message::class.java)
        shareTextToQQ(message?.body)
    }

    /**
     * Maps the msgtype, already checked by sendToWeChat, to a helper. Text-like types share the
     * message body, m.url shares a link card, and image, file and video share the media file.
     */
    private fun sendWeChatContent(msgType: String, content: JsonElement?) {
        when (msgType) {
            "m.text",
            "m.alert",
            "m.emote" -> shareWeChatText(content)
            "m.url" -> shareUrlToWeChat(content)
            "m.image",
            "m.file",
            "m.video" -> shareMediaToWeChat(content)
            "m.location" -> shareLocationToWeChat(content)
            "fc.applet" -> shareMiniProgram(content)
        }
    }

    /**
     * Images and videos both go to downloadAndShareImage, and text-like types share only the body.
     */
    private fun sendWeiboContent(msgType: String, content: JsonElement?) {
        when (msgType) {
            "m.text",
            "m.alert",
            "m.emote" -> shareWeiboText(content)
            "m.url" -> shareUrlToWeibo(content)
            "m.image",
            "m.video" -> downloadAndShareImage(content)
        }
    }

    /**
     * QQ media always goes through the Downloads copy made in shareFileMessage.
     */
    private fun sendQQContent(msgType: String, content: JsonElement?) {
        when (msgType) {
            "m.text",
            "m.alert",
            "m.emote" -> shareQQTextFromMessage(content)
            "m.url" -> shareUrlToQQ(content)
            "m.image",
            "m.video" -> shareFileMessage(content)
        }
    }

    private fun shareWeiboText(content: JsonElement?) {
        // Parses the content as a Message only to take its body.
        val message = gson.fromJson(content, Message::class.java)
        shareTextToWeibo(message?.body)
    }

    private fun registerWeibo() {
        // Reads the same config flag that setupView uses for the Weibo row, so registration
        // happens exactly when that row is shown.
        if (ServiceFactory.getInstance().options.appConfig.share.shareToWeibo) {
            ARouter.getInstance().navigation(OtherShareApi::class.java)?.registerAppToWeiBo(this)
        }
    }

    /**
     * QQ and Weibo report back through activity results, routed by the target last tapped. A null
     * shareTarget, meaning no row was tapped, ignores the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareTarget?.let {
            when (it) {
                "QQ" -> onQQShareResult(requestCode, resultCode, data)
                "WeiBo" -> onWeiboShareResult(requestCode, resultCode, data)
            }
        }
    }

    private fun onQQShareResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only success closes the screen with RESULT_OK. A failure shows its message when that
        // message is non-empty and keeps the list open for another try; a cancel does nothing.
        ARouter.getInstance().navigation(OtherShareApi::class.java)?.onQQShareActivityResult(requestCode, resultCode, data, object : WechatShareApi.ShareApiCallback<Any> {
            override fun onSuccess(result: Any) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(code: Int, error: String) {
                if (error.isNotEmpty()) {
                    Toast.makeText(this@ForwardToExternalActivity, error, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancel() {

            }
        })
    }

    private fun onWeiboShareResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handled the same way as the QQ result: success closes with RESULT_OK, and a non-empty
        // failure message is shown as a toast.
        ARouter.getInstance().navigation(OtherShareApi::class.java)?.onWeiBoActivityResult(requestCode, resultCode, data, object : WechatShareApi.ShareApiCallback<Any> {
            override fun onSuccess(result: Any) {
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(code: Int, error: String) {
                if (error.isNotEmpty()) {
                    Toast.makeText(this@ForwardToExternalActivity, error, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancel() {
            }
        })
    }

    /**
     * Shared by the WeChat text, URL and image-API shares. Only a response with ERR_OK closes the
     * screen with RESULT_OK, so any other response leaves the list open.
     */
    private val shareCallback = object : WechatShareApi.ShareApiCallback<BaseResp> {
        override fun onSuccess(resp: BaseResp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        override fun onFailure(code: Int, error: String) {

        }

        override fun onCancel() {

        }
    }

    companion object Launcher {
        /**
         * With a null requestCode the screen starts without a result being delivered. Otherwise
         * the caller receives RESULT_OK in onActivityResult after a successful share. The model
         * travels as a Parcelable extra under the key that onCreate reads.
         */
        fun start(activity: Activity, forwardModel: BaseForwardModel, requestCode: Int?) {
            if (requestCode == null) {
                activity.startActivity<ForwardToExternalActivity>(
                    "FORWARD_KEY_BASE_MODEL" to forwardModel
                )
            } else {
                activity.startActivityForResult<ForwardToExternalActivity>(
                    requestCode,
                    "FORWARD_KEY_BASE_MODEL" to forwardModel
                )
            }
        }
    }
}
