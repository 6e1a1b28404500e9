/*
 * Drives press-and-hold voice recording on a chat room screen. Touch events on the record button
 * start, stop or cancel an AudioRecordService recording, and the service's listener reports
 * progress, a too-short take, a finished file or an error. Both paths write the shared fields
 * (state, duration, volumeLevel, recording) and then call updateUi, which redraws the indicator
 * overlay and the button label from state on the main thread. A finished file is wrapped as a
 * voice SharedDataItem and passed to RoomMediasSender. Nothing is wired to the button until
 * setupListeners is called after construction.
 */
package com.syvonix.finochatmessage.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.content.isPermissionGranted
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.utils.AudioRecordService
import com.syvonix.finochat.utils.MediaMetaDataUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import java.io.File
import org.jetbrains.anko.dip

/**
 * Construction looks up the indicator views in roomActivity, so its layout must contain
 * audio_record_indicator with time, notice and image children, and a GradientDrawable background,
 * or the lookup or the cast fails.
 */
class VoiceRecordController constructor(
    roomActivity: RoomActivity,
    roomMediasSender: RoomMediasSender,
    btAudioRecord: Button
) {

    private val roomActivity: RoomActivity
    private val roomMediasSender: RoomMediasSender
    private val recordButton: Button

    /**
     * Indexed by volumeLevel / 2 in updateUi, so volumeLevel must stay within 0..9. For example,
     * level 7 gives index 3, which is microphone_3.
     */
    private val microphoneIcons = intArrayOf(
        R.drawable.microphone_0,
        R.drawable.microphone_1,
        R.drawable.microphone_2,
        R.drawable.microphone_3,
        R.drawable.microphone_4
    )
    /**
     * Nullable because the system service lookup can return null. In that case the
     * start-of-recording vibration is simply skipped.
     */
    private val vibrator: Vibrator?

    private val context: Context
    private val audioRecordService: AudioRecordService

    private val indicatorView: View
    private val timeText: TextView //录音时间
    private val noticeText: TextView // 提示文本
    private val iconView: ImageView // 录音或者取消录音提示图标
    private val indicatorBackground: GradientDrawable

    /**
     * Holds one of the STATE_* codes from the companion object. Touch handling and service
     * callbacks both set it, and updateUi reads it.
     */
    private var state: Int = 0
    private var duration: Long = 0
    private var volumeLevel: Int = 0
    /**
     * Set on ACTION_DOWN and cleared by the service callbacks. While it is false, UP, CANCEL and
     * MOVE events are ignored.
     */
    private var recording: Boolean = false

    init {
        this.roomActivity = roomActivity
        this.roomMediasSender = roomMediasSender
        this.recordButton = btAudioRecord

        vibrator = ContextCompat.getSystemService(roomActivity, Vibrator::class.java)
        context = roomActivity
        audioRecordService = AudioRecordService(context)
        // Both limits are in milliseconds. A take shorter than 1000 ends in onDurationTooShort,
        // and 60000 is the longest recording passed to the service.
        audioRecordService.setMinDuration(1000)
        audioRecordService.setMaxDuration(60000)


        indicatorView = roomActivity.findViewById(R.id.audio_record_indicator)
        timeText = indicatorView.findViewById(R.id.time)
        noticeText = indicatorView.findViewById(R.id.notice)
        iconView = indicatorView.findViewById(R.id.image)
        indicatorBackground = indicatorView.background as GradientDrawable
    }

    private fun updateUi() {
        // Service callbacks may arrive on another thread, so the method re-posts itself to the UI
        // thread and touches views only there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            roomActivity.runOnUiThread { updateUi() }
            return
        }
        when (state) {
            STATE_IDLE -> {
                indicatorView.visibility = View.GONE
                recordButton.setText(R.string.press_to_record)
            }
            STATE_RECORDING -> {
                indicatorView.visibility = View.VISIBLE
                timeText.visibility = View.VISIBLE
                timeText.text = MediaMetaDataUtils.formatDuration(duration)
                iconView.setImageResource(microphoneIcons[volumeLevel / 2])
                noticeText.setText(R.string.release_send_scroll_cancel)
                indicatorBackground.setColor(0xB2333333L.toInt())
                recordButton.setText(R.string.release_to_send)
            }
            STATE_CANCEL -> {
                indicatorView.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the time text's space, so the indicator layout
                // does not shift between states.
                timeText.visibility = View.INVISIBLE
                iconView.setImageResource(R.drawable.send_cancel)
                noticeText.setText(R.string.release_finger_cancel_send)
                indicatorBackground.setColor(0xB2EA4335L.toInt())
                recordButton.setText(R.string.release_to_cancel)
            }
            STATE_TOO_SHORT -> {
                indicatorView.visibility = View.VISIBLE
                timeText.visibility = View.INVISIBLE
                indicatorBackground.setColor(0xB2333333L.toInt())
                iconView.setImageResource(R.drawable.less_than_1s)
                noticeText.setText(R.string.audio_too_short)
                recordButton.setText(R.string.press_to_record)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupListeners() {
        audioRecordService.setAudioRecorderListener(object : AudioRecordService.AudioRecorderListener {
            override fun onProgressUpdate(duration: Long, volumeLevel: Int) {
                this@VoiceRecordController.duration = duration
                this@VoiceRecordController.volumeLevel = volumeLevel
                updateUi()
            }

            override fun onDurationTooShort() {
                recording = false
                state = STATE_TOO_SHORT
                updateUi()
                // The too-short notice stays up for 1000 ms. The check afterwards prevents this
                // delayed reset from overwriting a new recording started within that second.
                indicatorView.postDelayed({
                    if (state == STATE_TOO_SHORT) {
                        state = STATE_IDLE
                        updateUi()
                    }
                }, 1000)
            }

            override fun onRecordComplete(audioFile: File) {
                recording = false
                state = STATE_IDLE
                updateUi()

                // The userVoice flag marks the file as a recorded voice message rather than an
                // ordinary shared file before it is sent.
                val item = SharedDataItem(Uri.fromFile(audioFile))
                item.userVoice = true
                roomMediasSender.sendItem(item)
            }

            override fun onError() {
                recording = false
                state = STATE_IDLE
                updateUi()
                Toast.makeText(roomActivity, "错误", Toast.LENGTH_SHORT).show()

            }
        })

        recordButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Permission is checked on every event. Without it, only ACTION_DOWN triggers a
                // permission request, and every event returns false with no state change.
                val permissionGranted = roomActivity.isPermissionGranted(Manifest.permission.RECORD_AUDIO)
                if (!permissionGranted) {
                    if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                        roomActivity.checkPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))
                    }
                    return false
                }
                // Sliding the finger more than 110dp above the button means cancel
                val isCancel = motionEvent.y < -context.dip(110)
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        state = STATE_RECORDING
                        updateUi()

                        recording = true
                        audioRecordService.startRecord()
                        vibrator?.vibrate(100)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (!recording) {
                            return false
                        }
                        // A normal release calls stopRecord, and the service's callback (complete
                        // or too short) then resets state. A cancel gets no such callback path
                        // here, so state is reset to idle directly.
                        if (!isCancel) {
                            audioRecordService.stopRecord()
                        } else {
                            audioRecordService.cancelRecord()
                            state = STATE_IDLE
                            updateUi()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (!recording) {
                            return false
                        }
                        // Each move re-evaluates the threshold, so dragging back below 110 dp
                        // returns the overlay from the cancel view to the recording view.
                        if (!isCancel) {
                            state = STATE_RECORDING
                        } else {
                            state = STATE_CANCEL
                        }
                        updateUi()
                    }
                    else -> {
                        return false
                    }
                }
                // Every path returns false, leaving the event unconsumed by this listener so the
                // Button's own touch handling still runs.
                return false
            }
        })
    }

    /**
     * Plain integer codes for the state field: idle, recording, cancel-pending and too-short.
     */
    companion object {
        private val STATE_IDLE = 0
        private val STATE_RECORDING = 1
        private val STATE_CANCEL = 2
        private val STATE_TOO_SHORT = 3
    }
}
