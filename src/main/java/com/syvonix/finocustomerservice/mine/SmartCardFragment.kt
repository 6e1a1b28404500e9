/*
 * Shows and edits a staff member's visiting card in a fragment: introduction text, voice clip,
 * certificates, one showcase photo, and one video with an optional cover image. `loadStaffDetail`
 * fetches a `PersonalDetail` and `bindDetail` turns it into view visibility and labels. Picked
 * media goes through Matisse to `onActivityResult` and on to the bound `FileUploadService`. The
 * service reports back through `onStatusChanged` and `onProgressChanged`, which drive the upload
 * panels and, at 100 percent, `updateUploadPreview`. That method saves the new resource id with
 * `updateSmartCard` and reloads. The fields `videoMode`, `currentUpload`, `sharedItem`,
 * `resourceId` and `videoThumbnailId` carry the state that links a pick to its upload callbacks
 * and to the delete buttons.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.api.CustomerServiceApi
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.matisse.GifSizeFilter
import com.syvonix.finochat.repository.image.matisse.MatisseGlideEngine
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.INetworkManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MediaMetaDataUtils
import com.syvonix.finochat.utils.NetWorkUtils
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.OrderApi
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Cert
import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerservice.model.UpdateAudio
import com.syvonix.finocustomerservice.model.UpdatePersonalDetailReq
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq
import com.syvonix.finocustomerservice.model.VideoIntroduction
import com.syvonix.finocustomerservice.model.VoiceIntroduction
import com.syvonix.finocustomerservice.orders.knowledge.EditActivity
import com.jakewharton.rxbinding2.view.clicks
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import androidx.core.view.isVisible

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_smart_card.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.Event
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/**
 * Implements the network listener to abort the upload view when the connection drops, and the
 * upload listener to follow progress of files sent through the bound upload service.
 */
class SmartCardFragment : BaseFragment(), INetworkManager.NetworkEventListener, FileUploadListener {
    companion object {
    }

    /**
     * When true, the card is loaded from the latest audit instead of the live details, delete and
     * re-upload controls stay hidden, and the empty media slots get no click listeners. Only
     * `bindClickListeners` (called from `onViewCreated`) and `loadStaffDetail` branch on it, so it
     * must be set before the view is created.
     */
    private var readOnly: Boolean = false
    /**
     * Last loaded card; null until the first fetch succeeds, so every read goes through safe
     * calls.
     */
    private var personalDetail: PersonalDetail? = null
    /**
     * Set only while the upload service is bound; the upload callbacks and cancels are skipped
     * while it is null.
     */
    private var uploadService: FileUploadService? = null
    /**
     * Upload the service reported in status 1; its mime type decides which slot `resetUploadViews`
     * and the delete buttons treat as busy.
     */
    private var currentUpload: UploadFile? = null
    /**
     * First item of the last media pick; its uri feeds the local preview and its file name goes
     * into the video request.
     */
    private var sharedItem: SharedDataItem? = null
    private var needsRefresh = false
    /**
     * True from the start of an upload until status 4 or the 100 percent preview;
     * `onNetworkConnectionUpdate` only reacts while it is set.
     */
    private var uploadInProgress = false
    /**
     * True while the pick is a cover image for the video. Image uploads are then routed to the
     * video panel and saved as the video thumbnail rather than as the showcase photo.
     */
    private var videoMode = false

    fun setReadOnly(readOnly: Boolean) {
        this.readOnly = readOnly
    }

    fun isReadOnly(): Boolean {
        return readOnly
    }

    /**
     * Copy of the card's certificate list; it is handed to the certificate screen as an
     * `ArrayList`.
     */
    private var certificates: List<Cert> = emptyList()
    /**
     * Server id of the uploaded video; cover uploads reuse it, so it must stay set while a cover
     * is picked.
     */
    private var resourceId: String = ""
    /**
     * Server id of the video cover image; empty when the video has no custom cover.
     */
    private var videoThumbnailId: String = ""
    /**
     * Server id of the showcase photo, used to build the full-size viewer URL.
     */
    private var photoId: String = ""
    /**
     * Mime type of the video, sent back unchanged when only the cover changes.
     */
    private var videoType: String = ""

    /**
     * Wires the fragment in as the service's upload listener as soon as the binder arrives. The
     * listener is dropped on disconnect so no callbacks reach a stale service reference.
     */
    private val uploadConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast assumes the service returns its own `FileUploadBinder`; any other binder
            // would throw here.
            val b = binder as FileUploadService.FileUploadBinder
            uploadService = b.service
            uploadService?.setFileUploadListener(this@SmartCardFragment)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            uploadService?.setFileUploadListener(null)
            uploadService = null
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binds with `BIND_AUTO_CREATE`, so the upload service is started if it is not running;
        // the listener is attached later in `uploadConnection`.
        val intent = Intent(activity, FileUploadService::class.java)
        activity?.bindService(intent, uploadConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onDetach() {
        // Undoes the bind made in `onActivityCreated` through the same connection object.
        activity?.unbindService(uploadConnection)
        super.onDetach()
    }

    /**
     * Handles the three request codes this fragment starts with. 512 comes from `openMatisse`, 258
     * from the certificate screen and 257 from the introduction editor. Any result other than
     * `RESULT_OK` is ignored, so a cancelled pick or edit changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {

            512 -> {
                // Matisse uris come first. If there are none, the items are read from the extras
                // bundle instead.
                var uris = Matisse.obtainResult(data).mapTo(ArrayList()) { SharedDataItem(it) }
                if (uris.isEmpty()) {
                    uris = SharedDataItem.getSharedDataItemsFromBundle(data?.extras)
                }
                for (item in uris) {
                    // Every picked item is tagged with the `staff.vc` namespace before upload.
                    item.nameSpace = "staff.vc"
                }
                sharedItem = uris[0]
                sharedItem?.let {
                    // The size limit is 300 × 1024 × 1024 = 314,572,800 bytes. A 400 MiB clip
                    // therefore only shows the alert and nothing is uploaded; a 20 MiB clip starts
                    // the upload.
                    if (it.getFileSize(context!!) > 300 * 1024 * 1024L) {
                        alert {
                            this.title = ""
                        }.show()
                    } else {
                        uploadInProgress = true
                        // Only the items that `getValidSharedDataItems` keeps are queued. The
                        // upload flag is set before the service reports any status.
                        uploadService?.startUpload(context!!, SharedDataItem.getValidSharedDataItems(context!!, uris))
                    }
                }
            }
            258 -> {
                // The certificate screen edits on its own, so on return the card is simply fetched
                // again.
                loadStaffDetail()
            }

            257 -> {
                val text = data?.getStringExtra("text")
                // The editor returns its text under "text"; a missing value is saved as an empty
                // introduction.
                saveIntroduction(text)
            }

        }
    }

    /**
     * Shows the introduction or the "unset" label when it is null or blank, then logs a statistics
     * event. In that event the status is "N" for null or empty text and "Y" otherwise. Blank text
     * such as "  " therefore shows "unset" but still logs "Y".
     */
    private fun bindIntroduction(intro: String?) {
        tvIntroduction.text = if (intro.isNullOrBlank()) getString(R.string.unset) else intro
        StatisticsManager.onEvent("field", "me_studio_vc_profile",
                "introduction" to (intro ?: ""),
                "status" to (if (intro == null || intro.isEmpty()) "N" else "Y"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With `retainInstance`, the same fragment object survives a configuration change, so the
        // upload state fields keep their values across rotation.
        retainInstance = true
    }

    /**
     * Opens the Matisse picker for a single item of the given media type. Its result arrives in
     * `onActivityResult` under request code 512. GIFs are filtered at 320 by 320 and 3 × 1024 ×
     * 1024 = 3,145,728 bytes.
     */
    private fun openMatisse(mimeType: Set<MimeType>) {
        Matisse.from(activity)
                .choose(mimeType)
                .theme(R.style.Matisse_Dracula)
                .showSingleMediaType(true)
                .countable(true)
                .maxSelectable(1)
                .addFilter(GifSizeFilter(320, 320, 3 * 1024 * 1024))
                .gridExpectedSize(requireActivity().dip(120))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.7f)
                .imageEngine(MatisseGlideEngine())
                .maxOriginalSize(300)
                .originalEnable(true)
                .forResult(512)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_smart_card, container, false)
    }

    /**
     * Turns `personalDetail` into the card views. It also refreshes `photoId`, `resourceId`,
     * `videoThumbnailId` and `videoType`, which the viewers, cover uploads and delete buttons read
     * later. Each section falls back to its empty or "unset" state when the data is absent.
     */
    private fun bindDetail() {
        val card = personalDetail?.visitingCardDetail
        bindIntroduction(personalDetail?.introduction)
        certificates = card?.certificate ?: emptyList()
        if (certificates.isNotEmpty()) {
            // Shows the certificate count with the "项" suffix, e.g. 3 certificates gives "3项".
            tv_cert.text = "${certificates.size}项"
        } else {
            tv_cert.text = getString(R.string.unset)
        }
        // The voice row shows a duration only when the clip has a non-empty resource id; the
        // duration is converted to `Long` before formatting.
        if (card?.voiceIntroduction?.resourceId?.isNotEmpty() == true) {
            card.voiceIntroduction?.let {
                tv_audio.text = MediaMetaDataUtils.formatDuration(it.duration.toLong())
            }
        } else {
            tv_audio.text = getString(R.string.unset)
        }
        // A non-empty photo id shows the image frame and loads it through the session's download
        // URL. If there is no current session, the URL is null and the frame stays empty.
        if (card?.photoIntroduction?.isNotEmpty() == true) {
            ll_mien_empty.visibility = View.GONE
            ll_mien_uploading.visibility = View.GONE
            iv_del_mien.visibility = if (readOnly) View.GONE else View.VISIBLE
            fl_image.visibility = View.VISIBLE
            photoId = card?.photoIntroduction ?: ""
            val url = ServiceFactory.getInstance().sessionManager.currentSession
                    ?.contentManager?.getDownloadableUrl(photoId, false)
            if (url != null) {
                Glide.with(this).load(url).into(iv_mien)
            }
        } else {
            ll_mien_empty.visibility = View.VISIBLE
            fl_image.visibility = View.GONE
        }

        // Prefers the custom cover: when a thumbnail id exists it is loaded as the video preview,
        // and the video id and type are kept for playback and later cover changes.
        if (card?.videoIntroduction?.videoThumbnail?.isNotEmpty() == true) {
            ll_video_empty.visibility = View.GONE
            ll_video_uploading.visibility = View.GONE
            fl_video_uploaded.visibility = View.VISIBLE
            tv_upload_cover_again.visibility = if (readOnly) View.GONE else View.VISIBLE
            iv_del_video.visibility = if (readOnly) View.GONE else View.VISIBLE
            videoThumbnailId = card?.videoIntroduction?.videoThumbnail ?: ""
            val url = ServiceFactory.getInstance().sessionManager.currentSession
                    ?.contentManager?.getDownloadableUrl(videoThumbnailId, false)

            if (url != null) {
                // 去掉地址中的 jwt 参数
                val glideUrl = url.substringBefore("?jwt")
                Glide.with(this).load(glideUrl).into(iv_video)
            }

            if (card?.videoIntroduction?.resourceId?.isNotEmpty() == true) {
                resourceId = card?.videoIntroduction?.resourceId ?: ""
                videoType = card?.videoIntroduction?.type ?: ""
            }
        } else if (card?.videoIntroduction?.resourceId?.isNotEmpty() == true) {
            ll_video_empty.visibility = View.GONE
            ll_video_uploading.visibility = View.GONE
            fl_video_uploaded.visibility = View.VISIBLE
            iv_del_video.visibility = if (readOnly) View.GONE else View.VISIBLE
            iv_video.visibility = View.VISIBLE
            tv_upload_cover_again.visibility = if (readOnly) View.GONE else View.VISIBLE
            resourceId = card?.videoIntroduction?.resourceId ?: ""
            videoType = card?.videoIntroduction?.type ?: ""
            val url = ServiceFactory.getInstance().sessionManager.currentSession
                    ?.contentManager?.getDownloadableThumbnailUrl(resourceId, 800, 800, "scale")

            if (url != null) {
                // This URL already has a query, so the token is cut at "&jwt" rather than "?jwt".
                val glideUrl = url.substringBefore("&jwt")
                Glide.with(this).load(glideUrl).into(iv_video)
            }
        }
        // In read-only mode, a row is hidden only when its field is null. An empty string or list
        // still keeps the row visible.
        if (readOnly) {
            rlIntroduction.visibility = if (personalDetail?.introduction != null) View.VISIBLE else View.GONE
            rl_audio.visibility = if (personalDetail?.visitingCardDetail?.voiceIntroduction != null) View.VISIBLE else View.GONE
            rl_cert.visibility = if (personalDetail?.visitingCardDetail?.certificate != null) View.VISIBLE else View.GONE
            rl_video.visibility = if (personalDetail?.visitingCardDetail?.videoIntroduction != null) View.VISIBLE else View.GONE
            rl_mine.visibility = if (personalDetail?.visitingCardDetail?.photoIntroduction != null) View.VISIBLE else View.GONE

        }
    }

    /**
     * Posts the edited introduction through a freshly created `OrderApi` bound to the fragment
     * lifecycle, then reloads the card on success. Null text is sent as "".
     */
    @SuppressLint("CheckResult")
    private fun saveIntroduction(introduction: String?) {
        val api = RetrofitUtil.retrofit().create(OrderApi::class.java)
        api.updatePersonalDetail(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, UpdatePersonalDetailReq(introduction ?: "")).bindToLifecycle(this)
                .asyncIO()
                .subscribe({
                    loadStaffDetail()
                }, { it.printStackTrace() })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Click listeners are bound first because `loadStaffDetail` may bind data before the user
        // can tap anything.
        bindClickListeners()
        loadStaffDetail()
        // Any `UpdateAudio` event on the bus triggers a reload. The subscription is added to
        // `onDestroyDisposer`.
        onDestroyDisposer.add(RxBus.asObservable().ofType(UpdateAudio::class.java).asyncIO().subscribe {
            loadStaffDetail()
        })
    }

    private fun pickImage() {
        activity?.let {
            // The picker opens only through the permission-check callback, so denying storage
            // access leaves the flow at this point.
            it.checkPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), {
                openMatisse(MimeType.ofImage())
            })
        }
    }

    private fun pickVideo() {
        activity?.let {
            it.checkPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), {
                // Video picks are limited to MP4.
                openMatisse(MimeType.of(MimeType.MP4))
            })
        }
    }

    override fun onEventAvailable(event: Event, roomIds: ArrayList<String>) {
        /**ignore**/
    }

    /**
     * Called by the upload service with progress from 0 to 100. View updates are posted to the UI
     * thread and each view is reached with safe calls, since the view may already be gone. Photo
     * uploads update the photo panel; video and cover uploads update the video panel.
     */
    override fun onProgressChanged(fileId: String, progress: Int) {
        Log.e("SmartCardFragment", "fileId: $fileId, progross: $progress")
        // Progress for a file the service no longer lists is ignored.
        val item = uploadService?.uploadFiles?.find { it.id == fileId } ?: return

        activity?.runOnUiThread {
            if (item.mimeType.contains("image/") && !videoMode) {
                ll_mien_empty?.let { it.isVisible = false }
                // The photo uploading panel hides at 100 and the image frame appears in its place.
                // For example, progress 99 still shows the bar, and 100 swaps in the frame.
                ll_mien_uploading?.let { it.isVisible = progress < 100 }
                iv_del_mien?.let { it.isVisible = true }
                fl_image?.let { it.isVisible = progress == 100 }
                pb_mien?.progress = progress
                tv_mien_progress?.text = "$progress%"
            } else {
                ll_video_empty?.let { it.isVisible = false }
                // The video uploading panel stays visible at 100; `updateUploadPreview` replaces
                // it with the preview.
                ll_video_uploading?.let { it.isVisible = true }
                iv_del_video?.let { it.isVisible = true }
                pb_video?.progress = progress
                tv_video_progress?.text = "$progress%"
            }
        }
        if (progress == 100) {
            // Completion is detected from progress, not status, so the preview and the server
            // update start from here.
            updateUploadPreview(item)
        }

        // 界面已销毁或已离开（activity 为空）时，直接提交视频资源信息
        if (activity?.isDestroyed != false && !item.mimeType.contains("image/")) {
            // Only video (non-image) uploads are saved here, with the uploaded id or "" and the
            // file's name and mime type. A cover image finished while the screen is gone is not
            // saved.
            if (progress == 100) {
                CustomerServiceApi.OrderApi.updateSmartCard(orderApi, null, UpdateSmartCardReq(videoIntroduction = VideoIntroduction(
                        item.netdiskID ?: "",
                        name = item.name,
                        type = item.mimeType
                )), 1, null)
                        .asyncIO()
                        .subscribe({}, {
                            it.printStackTrace()
                        })
            }
        }
    }

    /**
     * Reacts to two status values from the upload service: 1 shows the uploading panel for the
     * file's slot, and 4 clears the upload flag and resets the views. Any other status is ignored.
     */
    override fun onStatusChanged(fileId: String, status: Int) {
        when (status) {
            1 -> {
                activity?.runOnUiThread {
                    // Recording the upload here lets later delete and reset actions know which
                    // slot is busy and what to cancel.
                    currentUpload = uploadService?.uploadFiles?.find { it.id == fileId }
                    if (currentUpload?.mimeType?.contains("image/") == true && !videoMode) {
                        ll_mien_empty.visibility = View.GONE
                        ll_mien_uploading.visibility = View.VISIBLE
                        fl_image.visibility = View.GONE
                        iv_del_mien.visibility = View.VISIBLE
                    } else {
                        ll_video_empty.visibility = View.GONE
                        ll_video_uploading.visibility = View.VISIBLE
                        fl_video_uploaded.visibility = View.GONE
                        // The re-upload cover action stays visible during an upload only if a
                        // video or custom cover is already known.
                        tv_upload_cover_again.visibility =
                                if (resourceId.isNotEmpty() || videoThumbnailId.isNotEmpty()) View.VISIBLE else View.GONE
                        iv_del_video.visibility = View.VISIBLE
                    }
                }
            }
            4 -> {
                // The response code is read before moving to the UI thread; a 406 shows the
                // storage-full toast before the reset.
                val rspCode = uploadService?.uploadFiles?.find { it.id == fileId }?.rspCode
                uploadInProgress = false
                activity?.runOnUiThread {
                    if (rspCode == 406) {
                        activity?.toast(R.string.fc_storage_is_full_tip)
                    }
                    resetUploadViews()
                }
            }
        }
    }

    /**
     * Runs when an upload reaches 100 percent. It shows the local or server preview and saves the
     * new id with `updateSmartCard`, then reloads the card and logs a statistics event on success.
     * Which field is saved depends on the mime type and `videoMode`.
     */
    private fun updateUploadPreview(item: UploadFile) {
        uploadInProgress = false
        activity?.runOnUiThread {
            if (item.mimeType.contains("image/") && !videoMode) {
                ll_mien_empty.visibility = View.GONE
                ll_mien_uploading.visibility = View.GONE
                fl_image.visibility = View.VISIBLE
                // The photo preview uses the local uri of the picked file, so it appears without
                // another download.
                sharedItem?.uri?.let {
                    Glide.with(this).load(it).into(iv_mien)
                }
                photoId = item.netdiskID ?: ""
                onDestroyDisposer.add(CustomerServiceApi.OrderApi.updateSmartCard(orderApi, null, UpdateSmartCardReq(photoIntroduction = photoId), 1, null)
                        .asyncIO()
                        .subscribe({
                            loadStaffDetail()
                            StatisticsManager.onEvent("field", "me_studio_vc_demeanour",
                                    "photoIntroduction" to photoId,
                                    "status" to (if (photoId.isNullOrEmpty()) "N" else "Y"))
                        }, { it.printStackTrace() }))
            } else {
                // A cover upload shows the local picked image. A new video instead loads an 800 by
                // 800 thumbnail of the uploaded video from the server, and the panel switches only
                // when that bitmap arrives.
                if (videoMode) {
                    sharedItem?.uri?.let {
                        Glide.with(this).load(it).into(iv_video)
                        ll_video_empty.visibility = View.GONE
                        ll_video_uploading.visibility = View.GONE
                        fl_video_uploaded.visibility = View.VISIBLE
                        tv_upload_cover_again.visibility = View.VISIBLE
                    }
                } else {
                    val url = ServiceFactory.getInstance().sessionManager.currentSession
                            ?.contentManager?.getDownloadableThumbnailUrl(item.netdiskID ?: "", 800, 800, "scale")
                    Glide.with(this).asBitmap().let {
                        it.load(url)
                        it.into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                iv_video.setImageBitmap(resource)
                                ll_video_empty.visibility = View.GONE
                                ll_video_uploading.visibility = View.GONE
                                fl_video_uploaded.visibility = View.VISIBLE
                                tv_upload_cover_again.visibility = View.VISIBLE
                            }
                        })
                    }
                }
                val disposable = if (videoMode) {
                    videoThumbnailId = item.netdiskID ?: ""
                    // A cover update resends the known `resourceId` and `videoType` with the new
                    // thumbnail, so the video itself is kept.
                    val req = VideoIntroduction(resourceId, videoThumbnail = videoThumbnailId, type = videoType)
                    CustomerServiceApi.OrderApi.updateSmartCard(orderApi, null, UpdateSmartCardReq(videoIntroduction = req), 1, null)
                            .asyncIO()
                            .subscribe({
                                loadStaffDetail()
                                StatisticsManager.onEvent("field", "me_studio_vc_video",
                                        "resourceId" to resourceId,
                                        "videoThumbnail" to videoThumbnailId,
                                        "status" to (if (resourceId.isNullOrEmpty()) "N" else "Y"))
                            }, { it.printStackTrace() })
                } else {
                    // A new video replaces `resourceId` and `videoType` and sends the picked
                    // file's name. No thumbnail is sent in this request.
                    resourceId = item.netdiskID ?: ""
                    videoType = item.mimeType
                    val req = VideoIntroduction(resourceId, name = sharedItem?.getFileName(requireContext()), type = videoType)
                    CustomerServiceApi.OrderApi.updateSmartCard(orderApi, null, UpdateSmartCardReq(videoIntroduction = req), 1, null)
                            .asyncIO()
                            .subscribe({
                                loadStaffDetail()
                                StatisticsManager.onEvent("field", "me_studio_vc_video",
                                        "resourceId" to resourceId,
                                        "status" to (if (resourceId.isNullOrEmpty()) "N" else "Y"))
                            }, { it.printStackTrace() })
                }
                onDestroyDisposer.add(disposable)
            }
        }
    }

    /**
     * Losing the connection during an upload shows a toast, resets the slot and cancels the
     * current upload. Changes while no upload is running are ignored.
     */
    override fun onNetworkConnectionUpdate(isConnected: Boolean) {
        if (uploadInProgress && !isConnected) {
            requireActivity().toast("上传失败，请稍后重试")
            resetUploadViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // Network events are heard only between `onResume` and `onPause`. The upload listener is
        // set again here in case the service is already bound.
        FinoChatClient.getInstance().networkManager().addNetworkEventListener(this)
        uploadService?.let {
            it.setFileUploadListener(this@SmartCardFragment)
        }
    }

    override fun onPause() {
        super.onPause()
        FinoChatClient.getInstance().networkManager().removeNetworkEventListener(this)
    }

    /**
     * Editable mode fetches the live staff details, passing whether the business type equals
     * "TAMP". Read-only mode fetches the staff audit and binds its latest entry. Both rebind the
     * whole card on success and only log on failure.
     */
    private fun loadStaffDetail() {
        if (!readOnly) {
            onDestroyDisposer.add(orderApi.getStaffDetails(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, ServiceFactory.getInstance().getOptions().swan.businessType == "TAMP")
                    .asyncIO()
                    .subscribe({ rsp ->
                        personalDetail = rsp
                        bindDetail()
                    }, { Log.e("SmartCardFragment", "${it.localizedMessage}") }))
            (activity as? PersonalDetailActivity)?.reload()
        } else {
            onDestroyDisposer.add(orderApi.staffAudit(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                    .asyncIO()
                    .subscribe({
                        // A missing latest audit leaves the card as it was.
                        it?.latestAudit?.apply {
                            personalDetail = audit.toPersonalDetail()
                            bindDetail()
                        }
                    }, {
                        Log.e("SmartCardFragment", "${it.localizedMessage}")
                    }))
        }
    }

    private fun cancelCurrentUpload() {
        // Cancelling uses the session's application context and then forgets the upload, so a
        // second call does nothing.
        currentUpload?.let { uploadService?.cancelUpload(ServiceFactory.getInstance().sessionManager.applicationContext, it) }
        currentUpload = null
    }

    /**
     * Opens the shared image viewer through its router path with a one-item list. The list holds
     * the photo's download URL with the token part cut at "?jwt", or "" without a session.
     */
    private fun openImageViewer() {
        val photoUrl = ServiceFactory.getInstance().sessionManager.currentSession?.contentManager?.getDownloadableUrl(photoId, false)
        val url = photoUrl?.substringBefore("?jwt") ?: ""
        val data = MediaViewerData("", "m.image", url, null, null, null, null, null, null, null,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, null, null)
        val list = ArrayList<MediaViewerData>()
        list.add(data)
        ARouter.getInstance()
                .build("/finoroom/imageViewerActivity")
                .withObject("mediaData", list)
                .navigation(context)
    }

    private fun openVideoPlayer() {
        // Plays the stored video id through its download URL, passing "" when no session is
        // available.
        val videoUrl = ServiceFactory.getInstance().sessionManager.currentSession?.contentManager?.getDownloadableUrl(resourceId, false)

        requireActivity().startActivity<VideoActivity>("EXTRA_URL" to (videoUrl ?: ""))
    }

    /**
     * Opens the text editor with request code 257, whose result `onActivityResult` saves. Input is
     * capped at 300 characters, and editing is disabled in read-only mode.
     */
    private fun editIntroduction() {
        activity?.startActivityForResult<EditActivity>(
                257,
                "title" to getString(R.string.finocustomerservice_self_recommendation),
                "text" to (personalDetail?.introduction ?: ""),
                "hint" to getString(R.string.finocustomerservice_introduce_yourself_to_customers),
                "allowKeycodeEnter" to true,
                "EXTRA_MAX_LENGTH" to 300,
                "EXTRA_MIN_LENGTH" to 0,
                "EXTRA_EDITABLE" to !readOnly
        )
    }

    private fun bindClickListeners() {
        // Introduction taps are throttled to the first tap per second. In read-only mode, an empty
        // introduction opens nothing.
        val introductionClicks = rlIntroduction.clicks().throttleFirst(1, TimeUnit.SECONDS)
        onDestroyDisposer.add(introductionClicks.bindToLifecycle(this).subscribe {
            if (isReadOnly() && personalDetail?.introduction.isNullOrEmpty()) {
                return@subscribe
            }

            editIntroduction()
        })
        onDestroyDisposer.add(rl_audio.noMoreClick().subscribe({
            // With no voice clip yet, the audio screen gets an empty `VoiceIntroduction`, so
            // editors can record a new one.
            val audioIntroduction = personalDetail?.visitingCardDetail?.voiceIntroduction ?: VoiceIntroduction(0.0, "")
            if (isReadOnly() && personalDetail?.visitingCardDetail?.voiceIntroduction?.resourceId.isNullOrEmpty()) {
                return@subscribe
            }
            activity?.startActivity<AudioIntroActivity>(
                    "AUDIO_INTRO" to audioIntroduction,
                    "editable" to !isReadOnly()
            )
        }, {}))
        onDestroyDisposer.add(rl_cert.noMoreClick().subscribe {
            if (isReadOnly() && personalDetail?.visitingCardDetail?.certificate.isNullOrEmpty()) {
                return@subscribe
            }
            // Opens the certificate screen with request code 258 so the card is reloaded on
            // return.
            activity?.startActivityForResult<CertActivity>(
                    258,
                    "EXTRA_CERTS" to ArrayList(certificates),
                    "editable" to !isReadOnly()
            )
        })

        if (!readOnly) {
            // The empty slots take taps only when editable, and both refuse to open the picker
            // without a network connection. Both clear `videoMode`, so the next image upload
            // counts as the showcase photo.
            ll_video_empty.setOnClickListener {
                if (!NetWorkUtils.isNetworkConnected(context)) {
                    requireActivity().toast("请先连接网路")
                    return@setOnClickListener
                }
                needsRefresh = false
                videoMode = false
                pickVideo()
            }
        }
        if (!readOnly) {
            ll_mien_empty.setOnClickListener {
                if (!NetWorkUtils.isNetworkConnected(context)) {
                    requireActivity().toast("请先连接网路")
                    return@setOnClickListener
                }
                needsRefresh = false
                videoMode = false
                pickImage()
            }
        }
        // After confirmation the video slot is emptied at once, and an empty `VideoIntroduction`
        // is saved on the server. The local ids are cleared so later cover uploads have no video
        // to attach to.
        iv_del_video.setOnClickListener {
            alert {
                title = "删除视频"
                message = "确定删除视频"
                positiveButton("确定") {
                    ll_video_empty.visibility = View.VISIBLE
                    ll_video_uploading.visibility = View.GONE
                    fl_video_uploaded.visibility = View.GONE
                    iv_del_video.visibility = View.GONE
                    tv_upload_cover_again.visibility = View.GONE
                    onDestroyDisposer.add(CustomerServiceApi.OrderApi.updateSmartCard(orderApi, null, UpdateSmartCardReq(videoIntroduction = VideoIntroduction("", "", "")), 1, null)
                            .asyncIO()
                            .subscribe({}, { it.printStackTrace() }))
                    resourceId = ""
                    videoThumbnailId = ""
                    // Cancels the running upload unless it is a showcase photo, so deleting the
                    // video leaves a photo upload running.
                    if (currentUpload?.mimeType?.contains("image/") != true || videoMode) {
                        cancelCurrentUpload()
                    }
                }
                negativeButton("取消") {}
            }.show()
        }
        // After confirmation the photo slot and its progress are reset, and an empty photo id is
        // saved. A running upload is cancelled only if it is the showcase photo.
        iv_del_mien.setOnClickListener {
            alert {
                title = "删除风采展示"
                message = "确定删除风采展示"
                positiveButton("确定") {
                    ll_mien_empty.visibility = View.VISIBLE
                    ll_mien_uploading.visibility = View.GONE
                    fl_image.visibility = View.GONE
                    iv_del_mien.visibility = View.GONE
                    tv_mien_progress.text = ""
                    pb_mien.progress = 0
                    if (currentUpload?.mimeType?.contains("image/") == true && !videoMode) {
                        cancelCurrentUpload()
                    }
                    onDestroyDisposer.add(CustomerServiceApi.OrderApi.updateSmartCard(orderApi, null, UpdateSmartCardReq(photoIntroduction = ""), 1, null)
                            .asyncIO()
                            .subscribe({}, { it.printStackTrace() }))
                }
                negativeButton("取消") {}
            }.show()
        }
        iv_video.setOnClickListener {
            openVideoPlayer()
        }
        tv_upload_cover_again.setOnClickListener {
            // Setting `videoMode` before picking makes the next image upload go to the video panel
            // and be saved as the cover.
            videoMode = true
            pickImage()
        }
        iv_mien.setOnClickListener {
            openImageViewer()
        }
    }

    /**
     * Returns the busy slot to its empty state and cancels its upload. The slot is chosen the same
     * way as in the progress callbacks, and the delete button stays visible.
     */
    private fun resetUploadViews() {
        if (currentUpload?.mimeType?.contains("image/") == true && !videoMode) {
            ll_mien_empty.visibility = View.VISIBLE
            ll_mien_uploading.visibility = View.GONE
            fl_image.visibility = View.GONE
            iv_del_mien.visibility = View.VISIBLE
        } else {
            ll_video_empty.visibility = View.VISIBLE
            ll_video_uploading.visibility = View.GONE
            fl_video_uploaded.visibility = View.GONE
            tv_upload_cover_again.visibility = View.GONE
            iv_del_video.visibility = View.VISIBLE
        }
        cancelCurrentUpload()
    }
}
