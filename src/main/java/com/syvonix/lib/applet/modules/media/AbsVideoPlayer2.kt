/*
 * Displays a video from a local file inside a FrameLayout, with a seek bar, a play/pause button, a
 * centre play button, a thumbnail and a controller overlay that hides itself after a delay.
 * Callers pass a MediaSource to setVideoSource, which calls the open loadThumbnail and loadVideo
 * hooks. Once videoFile is set, start() checks the file and gives its path to the VideoView. Two
 * RxJava disposables are shared across the methods: one hides the controller after four seconds,
 * and the other copies the playback position into the seek bar every 20 ms. Completion, errors,
 * stop and release dispose both of them.
 */
package com.syvonix.lib.applet.modules.media

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast
import android.widget.VideoView
import androidx.core.content.ContextCompat
import com.syvonix.lib.applet.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * T is only passed through to MediaSource; this class never reads it.
 */
open class AbsVideoPlayer2<T> : FrameLayout {
    companion object {
        private const val LOG_TAG = "AbsVideoPlayer"
        /**
         * Value is in milliseconds; it is converted to Long for Observable.timer.
         */
        private const val SHOW_CONTROLLER_DURATION = 4000
    }

    lateinit var videoView: VideoView
    lateinit var videoSeekBar: VideoSeekBar
    lateinit var ivCenterPlay: ImageView
    lateinit var ivThumbnail: ImageView
    lateinit var ivClose: ImageView
    lateinit var ivBottomPlayPause: ImageView
    lateinit var controllerLayout: FrameLayout
    lateinit var progressBar: ProgressBar
    private var autoPlay: Boolean = false
    private var controllerDisposable: Disposable? = null
    private var progressDisposable: Disposable? = null
    /**
     * Records whether video was playing when a seek drag began, so onStopTrackingTouch resumes
     * playback only in that case.
     */
    private var isPlayingBeforeTracking = false
    /**
     * start() plays this file only when it is non-null, exists and is not empty.
     */
    var videoFile: File? = null
    var source: MediaSource<T>? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    open fun loadThumbnail() {
        ivThumbnail.visibility = View.VISIBLE
    }

    open fun loadVideo() {}

    /**
     * Runs action only for a usable videoFile; a null, missing or zero-length file shows a toast
     * and the action is skipped.
     */
    private fun checkVideo(action: () -> Unit) {
        if (videoFile == null || videoFile?.exists() == false || videoFile?.length() == 0L) {
            Toast.makeText(context, R.string.fin_applet_get_video_failed, Toast.LENGTH_SHORT).show()
            return
        }
        action()
    }

    /**
     * Every constructor calls this, so all lateinit views are bound before any other member is
     * used.
     */
    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.fin_applet_video_player, this)
        videoView = findViewById(R.id.videoView)
        videoView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        videoView.visibility = View.GONE
        ivCenterPlay = findViewById(R.id.ivCenterPlay)
        ivThumbnail = findViewById(R.id.ivThumbnail)
        ivThumbnail.visibility = View.GONE
        ivClose = findViewById(R.id.ivClose)
        ivBottomPlayPause = findViewById(R.id.ivBottomPlayPause)
        progressBar = findViewById(R.id.progressBar)
        videoSeekBar = findViewById(R.id.videoSeekBar)
        controllerLayout = findViewById(R.id.rlController)
        controllerLayout.visibility = View.GONE
        // The seek bar is pinned to the duration so it reads full. The controller stays visible
        // with no hide timer because the timer is disposed.
        videoView.setOnCompletionListener {
            // 显示缩略图
            loadThumbnail()
            ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_play)
            ivCenterPlay.visibility = View.VISIBLE
            controllerDisposable?.dispose()
            progressDisposable?.dispose()
            videoSeekBar.setProgress(videoView.duration)
            showController()
        }

        // Returning false tells the VideoView that the error was not handled here.
        videoView.setOnErrorListener { _, _, _ ->
            // 显示缩略图
            loadThumbnail()
            controllerDisposable?.dispose()
            progressDisposable?.dispose()
            videoSeekBar.setProgress(videoView.duration)
            false
        }

        // VideoView.getDuration is only valid once prepared, so the max set in start() is
        // corrected here and polling begins.
        videoView.setOnPreparedListener {
            videoView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    android.R.color.transparent
                )
            )
            videoSeekBar.setProgress(videoView.currentPosition)
            videoSeekBar.setMax(videoView.duration)
            startUpdatingProgress()
        }
        ivCenterPlay.setOnClickListener {
            if (!videoView.isPlaying) {
                // Play is posted with a 100 ms delay rather than called directly from the click.
                postDelayed({
                    play()
                }, 100)
            }
        }

        ivBottomPlayPause.setOnClickListener {
            if (videoView.isPlaying) {
                pause()
            } else {
                play()
            }
        }

        videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; the 20 ms poller also calls setProgress, and
                // without this check every poll would trigger a seekTo.
                if (fromUser) {
                    videoView.seekTo(progress)
                }
            }

            // Cancels the hide timer so the controller stays on screen while dragging, and pauses
            // playback during the drag.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                controllerDisposable?.dispose()
                isPlayingBeforeTracking = videoView.isPlaying
                videoView.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoView.seekTo(seekBar.progress)
                if (isPlayingBeforeTracking) {
                    videoView.start()
                }
                showControllerForDuration()
            }
        })

        ivClose.setOnClickListener {
            onClose()
        }

        (videoView.parent as View).setOnClickListener {
            // A tap on the video area toggles the controller; showing it restarts the four-second
            // hide countdown.
            if (controllerLayout.visibility == View.VISIBLE) {
                hideController()
            } else {
                showControllerForDuration()
            }
        }
    }

    private fun hideController() {
        controllerLayout.visibility = View.GONE
    }

    private fun showController() {
        controllerLayout.visibility = View.VISIBLE
    }

    /**
     * The previous timer is disposed first, so repeated calls restart the countdown instead of
     * leaving an earlier timer to hide the controller early.
     */
    private fun showControllerForDuration() {
        controllerDisposable?.dispose()
        controllerLayout.visibility = View.VISIBLE
        controllerDisposable = Observable.timer(
            SHOW_CONTROLLER_DURATION.toLong(),
            TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideController()
            }, {
                Log.e(LOG_TAG, "showController", it)
            })
    }

    private fun startUpdatingProgress() {
        progressDisposable?.dispose()
        // Disposing first keeps only one poller running even if both play() and the prepared
        // listener start one.
        progressDisposable = Observable.interval(20L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                videoSeekBar.setProgress(videoView.currentPosition)
            }, {
                Log.e(LOG_TAG, "startUpdatingProgress", it)
            })
    }

    open fun downloadVideo() {}

    open fun onClose() {}

    fun pause() {
        videoView.pause()
        // The centre play button stays hidden while the loading spinner is visible, so the two
        // never overlap.
        ivCenterPlay.visibility = if (progressBar.visibility == View.VISIBLE) View.GONE
        else View.VISIBLE
        ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_play)
    }

    fun play() {
        ivCenterPlay.visibility = View.GONE
        ivThumbnail.visibility = View.GONE
        ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_pause)
        showControllerForDuration()
        startUpdatingProgress()
        videoView.start()
        videoView.visibility = View.VISIBLE
    }

    /**
     * Only the timers are stopped here; the VideoView itself is not stopped.
     */
    open fun release() {
        controllerDisposable?.dispose()
        progressDisposable?.dispose()
    }

    /**
     * Stores the source and the autoPlay flag, then calls the thumbnail and video hooks according
     * to the two flags; all three flags default to true.
     */
    open fun setVideoSource(
        videoSource: MediaSource<T>,
        autoPlay: Boolean = true,
        showThumbnail: Boolean = true,
        prepareVideo: Boolean = true
    ) {
        this.source = videoSource
        this.autoPlay = autoPlay
        if (showThumbnail) {
            loadThumbnail()
        }
        if (prepareVideo) {
            loadVideo()
        }
    }

    fun showLoading() {
        progressBar.visibility = View.VISIBLE
        ivCenterPlay.visibility = View.GONE
    }

    fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    fun start() {
        checkVideo {
            videoView.setVideoPath(videoFile?.absolutePath)
            // Before preparation the duration may be -1; the prepared listener sets the real max.
            videoSeekBar.setMax(videoView.duration)
            videoSeekBar.setProgress(videoView.currentPosition)
            hideController()
            // With autoPlay, play is posted after 100 ms; otherwise the centre button waits for a
            // tap.
            if (autoPlay) {
                postDelayed({
                    play()
                }, 100)
            } else {
                ivCenterPlay.visibility = View.VISIBLE
            }
        }
    }

    fun stop() {
        controllerDisposable?.dispose()
        progressDisposable?.dispose()
        // stopPlayback ends the current playback, so start() must be called again to set the path
        // before playing once more.
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        loadThumbnail()
        ivCenterPlay.visibility = if (progressBar.visibility == View.VISIBLE) View.GONE
        else View.VISIBLE
        ivBottomPlayPause.setImageResource(R.drawable.fin_applet_video_player_ic_play)
    }

    /**
     * Only hides the overlays; playback and the timers are left running.
     */
    fun onBackPressed() {
        ivCenterPlay.visibility = View.GONE
        controllerLayout.visibility = View.GONE
    }

}
