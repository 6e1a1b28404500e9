/*
 * Builds a reusable video player view that inflates a layout, wires a VideoView to a play/pause
 * button, a centre play icon, a thumbnail, a loading spinner and a seek bar, and keeps these
 * widgets in step as playback changes. A caller passes a VideoSource through setVideoSource, whose
 * open hooks loadThumbnail and loadVideo are left for subclasses to fill; once videoFile is set,
 * start checks the file, points the VideoView at it and plays or waits for a tap. Two RxJava
 * subscriptions hold the shared timing state: one hides the controller after a delay and one
 * copies the playback position to the seek bar. Each is disposed before it is replaced and again
 * on stop, completion, error and release, so at most one of each runs.
 */
package com.syvonix.utility.media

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
import com.syvonix.utility.R
import java.io.File
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Open base class whose empty hooks (loadVideo, downloadVideo, onClose) subclasses fill in; T only
 * types the VideoSource it holds.
 */
open class AbsVideoPlayer<T> : FrameLayout {

    companion object {

        private const val LOG_TAG = "AbsVideoPlayer"

        /**
         * Delay in milliseconds before the controller hides itself after being shown.
         */
        private const val SHOW_CONTROLLER_DURATION = 4000
    }

    var source: VideoSource<T>? = null

    /**
     * Local file that start plays; start shows a failure toast if it is still null or empty.
     */
    var videoFile: File? = null

    private var autoPlay: Boolean = false
    /**
     * Remembers whether playback was running when a seek-bar drag began, so the drag can resume it
     * afterwards.
     */
    private var isPlayingBeforeTracking: Boolean = false

    private var controllerDisposable: Disposable? = null
    private var progressDisposable: Disposable? = null

    lateinit var controllerLayout: FrameLayout
    lateinit var videoView: VideoView
    lateinit var ivThumbnail: ImageView
    lateinit var ivCenterPlay: ImageView
    lateinit var ivClose: ImageView
    lateinit var ivBottomPlayPause: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var videoSeekBar: VideoSeekBar

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Stores the source and autoPlay flag, then optionally calls the thumbnail and video hooks;
     * autoPlay only takes effect later, in start.
     */
    open fun setVideoSource(videoSource: VideoSource<T>, autoPlay: Boolean = true, showThumbnail: Boolean = true, loadVideoFile: Boolean = true) {
        this.source = videoSource
        this.autoPlay = autoPlay
        if (showThumbnail) {
            loadThumbnail()
        }
        if (loadVideoFile) {
            loadVideo()
        }
    }

    open fun loadThumbnail() {
        ivThumbnail.visibility = View.VISIBLE
    }

    open fun loadVideo() {
    }

    open fun downloadVideo() {
    }

    open fun onClose() {
    }

    /**
     * Cancels both timers; an owner should call this when the view goes away so neither keeps
     * touching the views.
     */
    open fun release() {
        controllerDisposable?.dispose()
        progressDisposable?.dispose()
    }

    fun onBackPressed() {
        ivCenterPlay.visibility = View.GONE
        controllerLayout.visibility = View.GONE
    }

    fun showLoading() {
        progressBar.visibility = View.VISIBLE
        ivCenterPlay.visibility = View.GONE
    }

    fun hideLoading() {
        progressBar.visibility = View.GONE
    }

    /**
     * Resets to the idle look: timers cancelled, VideoView stopped and hidden, thumbnail shown,
     * play icon on the bottom button.
     */
    fun stop() {
        controllerDisposable?.dispose()
        progressDisposable?.dispose()
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        loadThumbnail()
        // The centre play icon stays hidden while the spinner is showing, so the two never
        // overlap.
        ivCenterPlay.visibility = if (progressBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_play)
    }

    /**
     * Restarts the controller hide timer and the progress updater on every call, so the controller
     * reappears for four seconds.
     */
    fun play() {
        ivCenterPlay.visibility = View.GONE
        ivThumbnail.visibility = View.GONE
        ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_pause)
        showControllerForDuration()
        startUpdatingProgress()
        videoView.start()
        videoView.visibility = View.VISIBLE
    }

    fun pause() {
        videoView.pause()
        ivCenterPlay.visibility = if (progressBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_play)
    }

    /**
     * Does nothing but show a toast unless checkVideo accepts videoFile; the seek bar values set
     * here are refreshed again by the prepared listener.
     */
    fun start() {
        checkVideo {
            videoView.setVideoPath(videoFile?.absolutePath)
            videoSeekBar.max = videoView.duration
            videoSeekBar.progress = videoView.currentPosition
            hideController()
            if (autoPlay) {
                // The 100 ms delay runs play on a later pass of the UI thread instead of inside
                // start.
                postDelayed({ play() }, 100L)
            } else {
                ivCenterPlay.visibility = View.VISIBLE
            }
        }
    }

    // Runs the action only when the video file exists and is not empty
    private fun checkVideo(action: () -> Unit) {
        // A null file gives a length of 0 through the elvis default, so null, missing and
        // zero-length files all lead to the toast.
        if (videoFile != null && videoFile?.exists() == false || (videoFile?.length()
                        ?: 0) <= 0) {
            Toast.makeText(context, R.string.fc_get_video_failed, Toast.LENGTH_SHORT).show()
        } else {
            action()
        }
    }

    internal fun hideController() {
        controllerLayout.visibility = View.GONE
    }

    private fun showController() {
        controllerLayout.visibility = View.VISIBLE
    }

    private fun showControllerForDuration() {
        // Disposing first means each call restarts the countdown rather than stacking several hide
        // timers.
        controllerDisposable?.dispose()
        controllerLayout.visibility = View.VISIBLE
        controllerDisposable = Observable.timer(SHOW_CONTROLLER_DURATION.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    hideController()
                }, Consumer {
                    Log.e(LOG_TAG, "showController", it)
                })
    }

    private fun startUpdatingProgress() {
        progressDisposable?.dispose()
        // Emits every 20 ms on a background scheduler; observeOn moves each tick to the main
        // thread before the seek bar is touched.
        progressDisposable = Observable.interval(20L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    videoSeekBar.progress = videoView.currentPosition
                }, Consumer {
                    Log.e(LOG_TAG, "startUpdatingProgress", it)
                })
    }

    /**
     * Runs from every constructor, so all lateinit views are bound before any other method can use
     * them.
     */
    fun initView() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.fc_video_player, this)
        videoView = rootView.findViewById(R.id.videoView)
        videoView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black))
        videoView.visibility = View.GONE
        ivCenterPlay = rootView.findViewById(R.id.ivCenterPlay)
        ivThumbnail = rootView.findViewById(R.id.ivThumbnail)
        ivThumbnail.visibility = View.GONE
        ivClose = rootView.findViewById(R.id.ivClose)
        ivBottomPlayPause = rootView.findViewById(R.id.ivBottomPlayPause)
        progressBar = rootView.findViewById(R.id.progressBar) as ProgressBar
        videoSeekBar = rootView.findViewById(R.id.videoSeekBar)
        controllerLayout = rootView.findViewById(R.id.rlController)
        controllerLayout.visibility = View.GONE
        // On completion the player returns to its idle look, pins the seek bar to the end and
        // leaves the controller visible with no hide timer.
        videoView.setOnCompletionListener {
            loadThumbnail()
            ivBottomPlayPause.setImageResource(R.drawable.fc_video_player_ic_play)
            ivCenterPlay.visibility = View.VISIBLE
            controllerDisposable?.dispose()
            progressDisposable?.dispose()
            videoSeekBar.progress = videoView.duration
            showController()
        }
        // Returning false leaves the error unhandled, so VideoView still applies its own default
        // error handling after this cleanup.
        videoView.setOnErrorListener { mp, what, extra ->
            loadThumbnail()
            controllerDisposable?.dispose()
            progressDisposable?.dispose()
            videoSeekBar.progress = videoView.duration
            false
        }
        videoView.setOnPreparedListener {
            // The black background set in initView covers the view until the video is prepared; it
            // is cleared here so frames show through.
            videoView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            videoSeekBar.progress = videoView.currentPosition
            videoSeekBar.max = videoView.duration
            startUpdatingProgress()
        }
        // Only starts playback when not already playing, after the same 100 ms delay used by
        // start.
        ivCenterPlay.setOnClickListener {
            if (!videoView.isPlaying) {
                postDelayed({ play() }, 100L)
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
                // Progress set by the 20 ms updater arrives with fromUser false, so only real
                // drags seek the video.
                if (fromUser) {
                    videoView.seekTo(progress)
                }
            }

            // A drag cancels the hide timer and pauses playback so the controller stays up and the
            // frame holds still while scrubbing.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                controllerDisposable?.dispose()
                isPlayingBeforeTracking = videoView.isPlaying
                videoView.pause()
            }

            // Seeks to where the thumb was released, resumes only if playback was running before,
            // then restarts the hide timer.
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
            if (controllerLayout.visibility == View.VISIBLE) {
                hideController()
            } else {
                showControllerForDuration()
            }
        }
    }
}
