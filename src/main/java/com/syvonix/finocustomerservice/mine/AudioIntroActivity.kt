/*
 * Records a voice introduction while a button is held down, uploads it through a bound file-upload
 * service, then saves its duration and netdisk ID to the smart card through the order API. One
 * integer state drives refreshView, which redraws the layouts on the UI thread. That state is
 * changed by the recorder callbacks, the upload-status callbacks, network-loss events and the
 * delete dialog. An introduction passed in the intent opens in the completed state. Playback finds
 * the audio in the session media cache and downloads it first when it is missing. Upload callbacks
 * reach this screen only after the service binding connects; until then uploadService is null and
 * startUpload is skipped.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.api.CustomerServiceApi
import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.content.isPermissionGranted
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.upload.FileUploadListener
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.INetworkManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.AudioPlayService
import com.syvonix.finochat.utils.AudioRecordService
import com.syvonix.finochat.utils.MediaMetaDataUtils
import com.syvonix.finochat.utils.NetWorkUtils
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.model.UpdateAudio
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq
import com.syvonix.finocustomerservice.model.VoiceIntroduction
import com.syvonix.utility.views.LoadingDialog
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.Log
import java.io.File

/**
 * Screen that records, plays, uploads and deletes the voice introduction; it also listens for
 * network changes so it can fail an upload that is in progress.
 */
class AudioIntroActivity : BaseActivity(), INetworkManager.NetworkEventListener {
    /**
     * Screen states read by refreshView; the upload-failed state has no name here and is written
     * as STATE_UPLOADED + 1.
     */
    companion object {
        private const val STATE_EMPTY = 0
        private const val STATE_COMPLETED = 1
        private const val STATE_RECORDING = 2
        private const val STATE_TOO_SHORT = 3
        private const val STATE_UPLOADING = 4
        private const val STATE_UPLOADED = 5

    }

    /**
     * Current screen state; playOrPause also reads it, playing the intent's resource when
     * COMPLETED and the newly uploaded file otherwise.
     */
    private var state = STATE_EMPTY

    /**
     * Length of the current audio, taken from recorder progress or from the intent; it is shown in
     * the views and sent with the smart-card update.
     */
    private var duration = 0L

    /**
     * Latest volume reading from the recorder, halved in refreshView to choose a volume icon.
     */
    private var volumeLevel = 0

    /**
     * Set on press and cleared on every recorder outcome and on delete.
     */
    private var recording = false

    /**
     * True from the start of an upload until status 4 or 5 arrives; only while it is true does a
     * network loss fail the upload.
     */
    private var uploading = false

    private lateinit var audioRecordService: AudioRecordService

    private var recordedFile: File? = null

    /**
     * Null until the upload service binding connects, and again after it disconnects.
     */
    private var uploadService: FileUploadService? = null

    /**
     * Upload entry captured at status 1; its netdiskID is used for playback and for the smart-card
     * update.
     */
    private var uploadFile: UploadFile? = null

    /**
     * The item passed to the upload service for the latest recording; delete clears it.
     */
    private var sharedItem: SharedDataItem? = null

    private lateinit var audioPlayService: AudioPlayService

    /**
     * Six icons in total, indexed by volumeLevel / 2.
     */
    private val volumeIcons = listOf(
            R.drawable.turkey_recording_0,
            R.drawable.turkey_recording_1,
            R.drawable.turkey_recording_2,
            R.drawable.turkey_recording_3,
            R.drawable.turkey_recording_4,
            R.drawable.turkey_recording_5
    )

    /**
     * Existing introduction passed by the caller; it may be null, and then the screen starts
     * empty.
     */
    private val audioIntro by lazy { intent.getParcelableExtra<VoiceIntroduction>("AUDIO_INTRO") }

    /**
     * Defaults to true when the extra is absent; it decides whether the delete button is shown.
     */
    private val editable by lazy { intent.getBooleanExtra("editable", true) }

    /**
     * Created on first use; shown when an upload starts and hidden on success, failure or network
     * loss.
     */
    private val loadingDialog by lazy { LoadingDialog(this@AudioIntroActivity, getString(R.string.audio_uploading)) }

    /**
     * Recordings shorter than the 1000 minimum trigger onDurationTooShort; 600000 is passed as the
     * maximum. The listener turns each recorder outcome into a state change followed by
     * refreshView.
     */
    private fun initRecorder() {
        audioRecordService = AudioRecordService(this)
        audioRecordService.setMinDuration(1000)
        audioRecordService.setMaxDuration(600000)
        audioRecordService.setAudioRecorderListener(object : AudioRecordService.AudioRecorderListener {
            // Each progress tick stores the duration and volume and forces the recording view.
            override fun onProgressUpdate(duration: Long, volumeLevel: Int) {
                this@AudioIntroActivity.duration = duration
                this@AudioIntroActivity.volumeLevel = volumeLevel
                state = STATE_RECORDING
                refreshView()
            }

            // A recording that is too short leaves no file; the screen returns to the empty view.
            override fun onDurationTooShort() {
                recording = false
                state = STATE_TOO_SHORT
                state = STATE_EMPTY
                toast(getString(R.string.voide_too_shore))
                refreshView()
            }

            // A finished recording is uploaded at once. The item is marked as user voice under the
            // "staff.vc" namespace, and the one-item list is filtered through
            // getValidSharedDataItems before it is handed to the service.
            override fun onRecordComplete(recordedFile: File?) {
                recording = false
                state = STATE_UPLOADING
                this@AudioIntroActivity.recordedFile = recordedFile
                sharedItem = SharedDataItem(Uri.fromFile(recordedFile))
                sharedItem?.userVoice = true
                sharedItem?.nameSpace = "staff.vc"
                val uris = ArrayList<SharedDataItem>(1)
                sharedItem?.let { uris.add(it) }
                uploading = true
                loadingDialog.toggleVisibility(true)
                // If the service is not bound yet, no upload starts and the loading dialog stays
                // visible.
                uploadService?.startUpload(this@AudioIntroActivity,
                        SharedDataItem.getValidSharedDataItems(this@AudioIntroActivity, uris))
                refreshView()
            }

            override fun onError() {
                recording = false
                state = STATE_EMPTY
                refreshView()
            }
        })
    }

    /**
     * The seek bar then consumes every touch, so it only shows playback progress.
     */
    private fun disableSeekBarTouch() {
        findViewById<SeekBar>(R.id.pb_audio).setOnTouchListener(NoTouchListener)
    }

    /**
     * Plays, pauses or resumes the current audio. When the file is not in the media cache, it
     * reuses a running download or starts one, and does the toggle only once the download
     * completes.
     */
    private fun playOrPause() {
        val resourceId = if (state == STATE_COMPLETED) {
            audioIntro?.resourceId
        } else {
            // An empty ID is used when nothing has been uploaded yet.
            uploadFile?.netdiskID ?: ""
        }
        val file = ServiceFactory.getInstance().sessionManager.currentSession?.mediasCache?.mediaCacheFile(resourceId, "audio/amr")
        if (file == null) {
            // Reusing an existing download ID stops a second tap from starting a duplicate
            // download.
            var downloadId = ServiceFactory.getInstance().sessionManager.mediaCache?.downloadIdFromUrl(resourceId)
            if (downloadId == null) {
                downloadId = ServiceFactory.getInstance().sessionManager.mediaCache?.downloadMedia(this,
                        ServiceFactory.getInstance().sessionManager.currentSession?.homeServerConfig, resourceId, "audio/amr", null)
            }
            ServiceFactory.getInstance().sessionManager.mediaCache?.addDownloadListener(downloadId, object : MXMediaDownloadListener() {
                override fun onDownloadComplete(downloadId: String?) {
                    val downloadedFile = ServiceFactory.getInstance().sessionManager.mediaCache?.mediaCacheFile(resourceId, "audio/amr")
                    // If the player already holds this path, the tap toggles pause and resume;
                    // otherwise playback starts from the beginning.
                    if (audioPlayService.isPlaying(downloadedFile?.absolutePath ?: "")) {
                        if (audioPlayService.isPlaying()) {
                            audioPlayService.pause()
                            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_play)
                        } else {
                            audioPlayService.resume()
                            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_pause)
                        }
                    } else {
                        audioPlayService.playAudio(downloadedFile?.absolutePath ?: "", playListener)
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_pause)
                    }
                }
            })
            // Returning here means nothing plays until the download listener fires.
            return
        }

        if (audioPlayService.isPlaying(file.absolutePath ?: "")) {
            if (audioPlayService.isPlaying()) {
                audioPlayService.pause()
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_play)
            } else {
                audioPlayService.resume()
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_pause)
            }

        } else {
            audioPlayService.playAudio(file.absolutePath ?: "", playListener)
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_pause)
        }
    }

    /**
     * Wrapped in runOnUiThread so the recorder, upload and network callbacks can call it from any
     * thread.
     */
    private fun refreshView() {
        runOnUiThread {
            when (state) {
                STATE_COMPLETED -> {
                    findViewById<LinearLayout>(R.id.ll_audio_empty).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_audio_recording).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_audio_completed).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_record).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_audio_duration).text = MediaMetaDataUtils.formatDuration(duration)
                    findViewById<SeekBar>(R.id.pb_audio).progress = 0
                    findViewById<TextView>(R.id.tv_current_duration).text = MediaMetaDataUtils.formatDuration(0)
                    findViewById<TextView>(R.id.tv_duration_remaining).text = "-${MediaMetaDataUtils.formatDuration(duration)}"
                }
                STATE_RECORDING -> {
                    findViewById<LinearLayout>(R.id.ll_audio_empty).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_audio_recording).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_audio_completed).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_audio_status).text = getString(R.string.audio_recording)
                    findViewById<TextView>(R.id.tv_recording_duration).text = MediaMetaDataUtils.formatDuration(duration)
                    findViewById<ImageView>(R.id.iv_audio_vol).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_record).visibility = View.VISIBLE
                    // volumeLevel must stay below 12 to index the six icons; for example, level 7
                    // gives 7 / 2 = 3, the fourth icon.
                    findViewById<ImageView>(R.id.iv_audio_vol).setImageResource(volumeIcons[volumeLevel / 2])
                }
                // Only the status text and icons change; the recording layout stays visible under
                // the loading dialog.
                STATE_UPLOADING -> {
                    findViewById<TextView>(R.id.tv_audio_status).text = getString(R.string.audio_uploading)
                    findViewById<ImageView>(R.id.iv_audio_vol).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_record).visibility = View.GONE
                }
                STATE_UPLOADED -> {
                    findViewById<LinearLayout>(R.id.ll_audio_empty).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_audio_recording).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_audio_completed).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_record).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_audio_duration).text = MediaMetaDataUtils.formatDuration(duration)
                    findViewById<SeekBar>(R.id.pb_audio).progress = 0
                    findViewById<TextView>(R.id.tv_current_duration).text = MediaMetaDataUtils.formatDuration(0)
                    findViewById<TextView>(R.id.tv_duration_remaining).text = "-${MediaMetaDataUtils.formatDuration(duration)}"
                    // Each refresh in this state sends the update with the duration and netdisk
                    // ID. On success it posts UpdateAudio and logs a statistics event whose status
                    // is "Y" when a netdisk ID exists and "N" otherwise. On error,
                    // UpdateErrorConsumer moves to the failed state.
                    onDestroyDisposer += CustomerServiceApi.OrderApi.updateSmartCard(providePosterApi(), null, UpdateSmartCardReq(voiceIntroduction = VoiceIntroduction(duration.toDouble(), uploadFile?.netdiskID?:"")), 1, null)
                            .asyncIO()
                            .subscribe(Action {
                                RxBus.post(UpdateAudio())
                                StatisticsManager.onEvent("field", "me_studio_vc_voice",
                                        "voiceIntroduction" to (uploadFile?.netdiskID ?: ""),
                                        "status" to if (uploadFile?.netdiskID.isNullOrEmpty()) "N" else "Y")
                            }, UpdateErrorConsumer())
                }
                // The upload-failed state, set by a network loss during upload, by status 4 or by
                // a failed smart-card update after the upload.
                // After the toast, the screen falls back to the empty view.
                STATE_UPLOADED + 1 -> {
                    toast("上传失败，请稍候重试")
                    showEmptyState()
                }
                STATE_EMPTY -> showEmptyState()
            }
        }
    }

    /**
     * Besides restoring the empty layout, it resets the play icon and progress and hides the
     * loading dialog, so every path into the empty state clears upload feedback.
     */
    private fun showEmptyState() {
        findViewById<LinearLayout>(R.id.ll_audio_empty).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_audio_recording).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_audio_completed).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_record).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_play)
        findViewById<SeekBar>(R.id.pb_audio).progress = 0
        findViewById<TextView>(R.id.tv_current_duration).text = MediaMetaDataUtils.formatDuration(0)
        loadingDialog.toggleVisibility(false)
    }

    /**
     * The recorder, upload binding and player are set up before the listeners that use them are
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_intro)
        initToolBar(findViewById<Toolbar>(R.id.tb_audio))
        initRecorder()
        disableSeekBarTouch()
        bindService(Intent(this, FileUploadService::class.java), uploadConnection, BIND_AUTO_CREATE)
        audioPlayService = AudioPlayService(applicationContext)

        audioIntro?.let {
            // An introduction counts as existing only when it has a nonzero duration and a
            // nonempty resource ID.
            if (it.duration != 0.0 && it.resourceId.isNotEmpty()) {
                duration = it.duration.toLong()
                state = STATE_COMPLETED
                refreshView()
            }
        }

        // Hold to record. The listener always returns false. Without the record permission it only
        // asks for it, on the press.
        findViewById<ImageView>(R.id.iv_record).setOnTouchListener { _, event ->
            if (!isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    checkPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))
                }
                return@setOnTouchListener false
            }

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // With no network the recording does not start, because the result could not
                    // be uploaded.
                    if (!NetWorkUtils.isNetworkConnected(this)) {
                        toast("请先连接网络")
                        return@setOnTouchListener false
                    }
                    state = STATE_RECORDING
                    recording = true
                    audioRecordService.startRecord()
                    refreshView()
                }
                // Stopping makes the recorder call back with onRecordComplete, onDurationTooShort
                // or onError, and those callbacks set the next state.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    recording = false
                    audioRecordService.stopRecord()
                }
            }
            return@setOnTouchListener false
        }

        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            this@AudioIntroActivity.playOrPause()
        }

        // The delete button is hidden for read-only callers.
        findViewById<ImageView>(R.id.iv_del).visibility = if (editable) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_del).setOnClickListener {
            alert(Appcompat) {
                title = "删除语音"
                message = "是否确定删除语音"
                positiveButton("确定") {
                    sharedItem = null
                    recordedFile = null
                    recording = false
                    // The server copy is cleared only when audio was saved or uploaded; local
                    // state is reset either way.
                    if (state == STATE_COMPLETED || state == STATE_UPLOADED) {
                        onDestroyDisposer += CustomerServiceApi.OrderApi.updateSmartCard(providePosterApi(), null, UpdateSmartCardReq(VoiceIntroduction(0.0, "")), 1, null)
                                .asyncIO()
                                .subscribe(PostUpdateAudioAction, LogErrorConsumer)
                    }
                    state = STATE_EMPTY
                    if (audioPlayService.isPlaying()) {
                        audioPlayService.stopPlay()
                    }
                    refreshView()
                }
                negativeButton("取消") {}
            }.show()
        }
    }

    /**
     * Detaches the upload listener so a later status change does not reach this destroyed screen,
     * and releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        uploadService?.setFileUploadListener(null)
        audioPlayService.onDestroy()
    }

    /**
     * Losing the connection during an upload switches to the failed state.
     */
    override fun onNetworkConnectionUpdate(isConnected: Boolean) {
        if (uploading) {
            if (!isConnected) {
                state = STATE_UPLOADED + 1
                refreshView()
                loadingDialog.toggleVisibility(false)
            }
        }
    }

    /**
     * The listener is registered only while the screen is resumed, so network changes while paused
     * are not seen.
     */
    override fun onPause() {
        super.onPause()
        FinoChatClient.getInstance().networkManager().removeNetworkEventListener(this)
    }

    override fun onResume() {
        super.onResume()
        FinoChatClient.getInstance().networkManager().addNetworkEventListener(this)
    }

    /**
     * Consumes every touch event.
     */
    private object NoTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?) = true

    }

    /**
     * Success handler for clearing the introduction; it tells subscribers the audio changed.
     */
    private object PostUpdateAudioAction : Action {
        override fun run() {
            RxBus.post(UpdateAudio())
        }
    }

    /**
     * Error handler for clearing the introduction; it only logs.
     */
    private object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Log.e("AudioIntroActivity", t?.localizedMessage)
        }
    }

    /**
     * Inner class so that it can change the activity state; a failed update after an upload shows
     * the failed view.
     */
    private inner class UpdateErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            Log.e("AudioIntroActivity", t?.localizedMessage)
            state = STATE_UPLOADED + 1
            refreshView()
        }
    }

    /**
     * Updates the playback views. The remaining time is duration minus position; for example, 5000
     * - 2000 shows as -formatDuration(3000).
     */
    private val playListener : AudioPlayService.DefaultAudioPlayListenerImpl = object : AudioPlayService.DefaultAudioPlayListenerImpl() {
        override fun onPlayProgressUpdate(progress: Int, currentDuration: Int, remainingDuration: Int) {
            findViewById<SeekBar>(R.id.pb_audio).progress = progress
            findViewById<TextView>(R.id.tv_current_duration).text = MediaMetaDataUtils.formatDuration(currentDuration.toLong())
            findViewById<TextView>(R.id.tv_duration_remaining).text = "-${MediaMetaDataUtils.formatDuration(duration - currentDuration)}"
        }

        // Resets the progress views to the start and restores the play icon.
        override fun onPlayComplete() {
            findViewById<SeekBar>(R.id.pb_audio).progress = 0
            findViewById<TextView>(R.id.tv_current_duration).text = MediaMetaDataUtils.formatDuration(0)
            findViewById<TextView>(R.id.tv_duration_remaining).text = "-${MediaMetaDataUtils.formatDuration(duration)}"
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.turkey_recording_play)
        }
    }

    /**
     * Serves as both the binding callback and the upload-status listener, so the listener is
     * attached as soon as the service connects.
     */
    private val uploadConnection = object : ServiceConnection, FileUploadListener {
        override fun onProgressChanged(fileId: String, progress: Int) {}

        override fun onEventAvailable(event: Event, roomIds: ArrayList<String>) {}

        // The cast assumes the binder is FileUploadService.FileUploadBinder.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            service as FileUploadService.FileUploadBinder
            uploadService = service.service
            uploadService?.setFileUploadListener(this)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.e("AudioIntroActivity", "onServiceDisconnected")
            uploadService?.setFileUploadListener(null)
            uploadService = null
        }

        // Maps upload status codes to screen states; any status other than 1, 4 or 5 is ignored.
        override fun onStatusChanged(fileId: String, status: Int) {
            val uploadFile = uploadService?.uploadFiles?.find { it.id == fileId }
            Log.e("AudioIntroActivity", uploadFile?.mimeType)
            // status 4: upload failed, status 5: upload finished
            when (status) {
                // Status 1 captures the upload entry whose netdiskID is used later.
                1 -> this@AudioIntroActivity.uploadFile = uploadFile
                4 -> {
                    uploading = false
                    // An entry that is missing counts as code 0; code 406 also shows the
                    // storage-full tip before the failure.
                    val rspCode = uploadService?.uploadFiles?.find { it.id == fileId }?.rspCode ?: 0
                    if (rspCode == 406) {
                        Toast.makeText(this@AudioIntroActivity, R.string.fc_storage_is_full_tip, Toast.LENGTH_SHORT).show()
                    }
                    state = STATE_UPLOADED + 1
                    refreshView()
                }
                5 -> {
                    uploading = false
                    recording = false
                    state = STATE_UPLOADED
                    loadingDialog.toggleVisibility(false)
                    refreshView()
                }
                else -> return
            }
        }

    }
}
