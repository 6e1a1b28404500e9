/*
 * Plays local audio files through one reused MediaPlayer and sends the sound either to the
 * earpiece or to the loudspeaker. playAudio resets the player and picks the route from the stored
 * handset preference. It then prepares and starts the file, takes audio focus and the proximity
 * wake lock, and starts a timer that reports progress to the single listener on the main thread. A
 * proximity sensor listener and a settings observer, both registered at construction, change the
 * route and warn about zero volume, but only while playing. Completion, pause and stopPlay give
 * back focus and the wake lock, and onDestroy has to be called to unregister the sensor and the
 * observer.
 */
package com.syvonix.finochat.utils

import android.content.Context
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.Toast
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.sdkcommon.R
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class AudioPlayService constructor(
        private val context: Context,
        private val needproximitySensor: Boolean = false
) : AudioManager.OnAudioFocusChangeListener {

    companion object {
        private const val LOG_TAG = "AudioPlayService"

        /**
         * Milliseconds rewound on every route change during playback: at position 10000 the player
         * seeks to 7000, and at 2000 it seeks to 0.
         */
        private const val BACK_SEEK_PERIOD = 3000
    }

    private @Volatile
    /**
     * Only one listener is kept. playAudio, setAudioPlayListener and removeAudioListener each send
     * onPlayComplete to the old listener before replacing or clearing it.
     */
    var audioPlayListener: AudioPlayListener? = null
    /**
     * The same player is used for every file. stopPlay resets it to idle so that setDataSource can
     * be called again.
     */
    val mediaPlayer: MediaPlayer = MediaPlayer()

    /**
     * Holds the path passed to playAudio. It is cleared on stop, on completion and when loading
     * fails, and it stays set while paused.
     */
    @get:Synchronized
    @Volatile
    var currentPlayingUrl: String? = null
        private set

    private val audioManager: AudioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private val sensorManager: SensorManager by lazy {
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    private val powerManager: PowerManager by lazy {
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    private val uiHandler = Handler(Looper.getMainLooper())

    private var timer: Timer? = null

    /**
     * Length in milliseconds, read after prepare. A position of 1500 in a 6000 ms file gives
     * 1500*100/6000 = 25 percent.
     */
    private var duration = -1

    fun getProgress(): Int {
        return mediaPlayer.currentPosition * 100 / duration
    }

    /**
     * Changes the route only when the stored preference is speaker. A reading of 0 (something
     * close to the sensor) moves sound to the earpiece, and any other reading moves it back. In
     * handset mode every reading is ignored.
     */
    private val proximitySensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent?) {
            if (!isPlaying()) {
                return
            }
            val values = event?.values ?: return
            Log.d(LOG_TAG, "onSensorChanged : ${values[0]} & proximityWakeLock : $proximityWakeLock")
            if (values[0] == 0f) {
                if (!Preferences.isHandsetMode()) {
                    setAudioManagerToHandsetMode()
                }
            } else {
                if (!Preferences.isHandsetMode()) {
                    setAudioManagerToSpeakerMode()
                }
            }
        }
    }

    /**
     * Fires on any change under system settings, and checkVolume then returns early unless audio
     * is playing. The no-argument Handler binds to the looper of the constructing thread.
     */
    private val volumeObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            checkVolume()
        }
    }

    /**
     * Turns the screen off while the sensor is covered. It is created only on Lollipop and later,
     * and below that it stays null, so the acquire and release helpers do nothing.
     */
    private var proximityWakeLock: PowerManager.WakeLock? = null

    init {
        // Returning false leaves the error unhandled, so the completion listener is called for
        // it.
        mediaPlayer.setOnErrorListener { _, what, extra ->
            Log.e(LOG_TAG, "what:$what extra:$extra")
            return@setOnErrorListener false
        }
        mediaPlayer.setOnCompletionListener {
            currentPlayingUrl = null
            uiHandler.post {
                audioPlayListener?.onPlayComplete()
            }
            timer!!.cancel()
            setAudioManagerToSpeakerMode()
            abandonAudioFocus()
            releaseWakeLock()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, AudioPlayService::class.java.simpleName)
        }
        registerProximitySensorEventListener()
        registerVolumeChangeReceiver()
    }

    /**
     * stopPlay runs first so the player is idle before the new data source is set. If an
     * IOException occurs, the path is cleared and the new listener gets onPlayComplete without
     * ever getting onPlayStart.
     */
    fun playAudio(path: String, audioPlayListener: AudioPlayListener?) {
        Log.d(LOG_TAG, "playAudio")
        stopPlay()
        this.audioPlayListener?.onPlayComplete()
        this.audioPlayListener = audioPlayListener
        currentPlayingUrl = path
        try {
            // 设置按下播放的时候，播放模式
            if (Preferences.isHandsetMode()) {
                setAudioManagerToHandsetMode()
            } else {
                setAudioManagerToSpeakerMode()
            }
            // The path is treated as a local filesystem path and given the file scheme.
            mediaPlayer.setDataSource("file://${currentPlayingUrl!!}")
            mediaPlayer.prepare()
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.start()
            duration = mediaPlayer.duration
            requestAudioFocus()
            acquireWakeLock()
            checkVolume()
            audioPlayListener?.onPlayStart()
            // The first tick runs at once and then every 200 ms on the timer's own thread.
            timer = Timer().apply {
                schedule(ProgressTask(), 0, 200)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            currentPlayingUrl = null
            audioPlayListener?.onPlayComplete()
        }
    }

    /**
     * Works whether or not anything is playing: stop is skipped when idle, and reset always
     * returns the player to idle. It sets the audio mode back to normal but leaves the
     * speakerphone flag unchanged.
     */
    fun stopPlay() {
        Log.d(LOG_TAG, "stopPlay")
        currentPlayingUrl = null
        audioManager.mode = AudioManager.MODE_NORMAL
        abandonAudioFocus()
        releaseWakeLock()
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        timer?.cancel()
        timer?.purge()
        mediaPlayer.reset()
    }

    fun setAudioPlayListener(audioPlayListener: AudioPlayListener) {
        this.audioPlayListener?.onPlayComplete()
        this.audioPlayListener = audioPlayListener
    }

    /**
     * Reapplies the preferred route before restarting. Pause does not cancel the progress timer,
     * so the timer is not scheduled again here.
     */
    fun resume() {
        Log.d(LOG_TAG, "resume")
        // 设置按下播放的时候，播放模式
        if (Preferences.isHandsetMode()) {
            setAudioManagerToHandsetMode()
        } else {
            setAudioManagerToSpeakerMode()
        }
        mediaPlayer.start()
        requestAudioFocus()
        acquireWakeLock()
        checkVolume()
        audioPlayListener?.onPlayResume()
    }

    /**
     * Does nothing unless playing, so onPlayPause fires only for a real pause. The route falls
     * back to speaker while paused.
     */
    fun pause() {
        Log.d(LOG_TAG, "pause")
        if (mediaPlayer.isPlaying) {
            setAudioManagerToSpeakerMode()
            abandonAudioFocus()
            releaseWakeLock()
            mediaPlayer.pause()
            audioPlayListener?.onPlayPause()
        }
    }

    /**
     * Seeks are ignored while paused or idle.
     */
    fun seekTo(time: Int) {
        if (isPlaying()) {
            mediaPlayer.seekTo(time)
        }
    }

    fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying
    }

    /**
     * Compares against the stored path, so it stays true while paused, unlike the no-argument
     * overload.
     */
    fun isPlaying(url: String): Boolean {
        return currentPlayingUrl == url
    }

    /**
     * Undoes the registrations made in init. Passing the current listener makes
     * removeAudioListener's identity check match, so that listener gets onPlayComplete and is
     * dropped.
     */
    fun onDestroy() {
        Log.d(LOG_TAG, "onDestroy")
        stopPlay()
        removeAudioListener(audioPlayListener)
        unregisterProximitySensorEventListener()
        unregisterVolumeChangeReceiver()
    }

    /**
     * The service registers itself as the focus owner, and focus changes are only logged.
     */
    override fun onAudioFocusChange(i: Int) {
        Log.d(LOG_TAG, "onAudioFocusChange:$i")
    }

    private fun requestAudioFocus() {
        val am = audioManager
        // Asks for transient focus on the voice-call stream in handset mode and on the music
        // stream otherwise.
        am.requestAudioFocus(this, if (Preferences.isHandsetMode()) AudioManager.STREAM_VOICE_CALL else AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }

    private fun removeAudioListener(l: AudioPlayListener?) {
        if (l === this@AudioPlayService.audioPlayListener) {
            audioPlayListener?.onPlayComplete()
            this@AudioPlayService.audioPlayListener = null
        }
    }

    private fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(this)
    }

    private fun registerProximitySensorEventListener() {
        Log.d(LOG_TAG, "registerProximitySensorEventListener")
        sensorManager.registerListener(proximitySensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL)
    }

    private fun unregisterProximitySensorEventListener() {
        Log.d(LOG_TAG, "unregisterProximitySensorEventListener")
        sensorManager.unregisterListener(proximitySensorEventListener)
    }

    private fun acquireWakeLock() {
        // The isHeld check keeps the reference-counted lock from being taken twice, so one release
        // is enough. The Int.MAX_VALUE millisecond timeout is about 24.8 days.
        if (proximityWakeLock?.isHeld != true) {
            proximityWakeLock?.acquire(Int.MAX_VALUE.toLong())
            Log.d(LOG_TAG, "acquireWakeLock")
        }
    }

    private fun releaseWakeLock() {
        if (proximityWakeLock?.isHeld == true) {
            proximityWakeLock?.release()
            Log.d(LOG_TAG, "releaseWakeLock")
        }
    }

    /**
     * Called on start, on resume and on every settings change. It shows a short toast when the
     * music stream volume is zero during playback.
     */
    private fun checkVolume() {
        if (!isPlaying()) {
            return
        }
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (volume <= 0) {
            val toast = Toast.makeText(context, "请调大音量后播放", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun registerVolumeChangeReceiver() {
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver)
    }

    private fun unregisterVolumeChangeReceiver() {
        context.contentResolver.unregisterContentObserver(volumeObserver)
    }

    /**
     * Saves the preference first so later plays and resumes use it, and changes the route at once
     * only if audio is playing. The listener then gets the new mode and the playing state.
     */
    fun switchAudioPlayMode(isHandsetPlay: Boolean) {
        Preferences.setHandsetMode(isHandsetPlay)
        val playing = isPlaying()
        val toast: Toast

        if (isHandsetPlay) {
            if (playing) {
                setAudioManagerToHandsetMode()
            }
            toast = Toast.makeText(context, R.string.fc_switched_to_handset_play_mode, Toast.LENGTH_SHORT)
        } else {
            if (playing) {
                setAudioManagerToSpeakerMode()
            }
            toast = Toast.makeText(context, R.string.fc_switched_to_speaker_play_mode, Toast.LENGTH_SHORT)
        }

        toast.show()
        audioPlayListener?.onPlayModeChanged(isHandsetPlay, isPlaying())
    }

    /**
     * Earpiece routing: speakerphone off and communication mode. The rewind happens only if audio
     * is already playing.
     */
    private fun setAudioManagerToHandsetMode() {
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        checkBackSeek()
    }

    private fun setAudioManagerToSpeakerMode() {
        audioManager.isSpeakerphoneOn = true
        audioManager.mode = AudioManager.MODE_NORMAL
        checkBackSeek()
    }

    /**
     * After a route change this replays up to the last BACK_SEEK_PERIOD milliseconds on the new
     * output.
     */
    private fun checkBackSeek() {
        if (isPlaying()) {
            mediaPlayer.seekTo(Math.max(mediaPlayer.currentPosition - BACK_SEEK_PERIOD, 0))
        }
    }

    /**
     * onPlayComplete and onPlayProgressUpdate arrive on the main thread. The other callbacks run
     * on whichever thread calls the service method.
     */
    interface AudioPlayListener {

        fun onPlayStart()

        fun onPlayResume()

        fun onPlayPause()

        fun onPlayComplete()

        fun onPlayModeChanged(isHandsetPlay: Boolean, isPlaying: Boolean)

        /**
         * process is a percentage, while currentPosition and duration are in milliseconds.
         */
        fun onPlayProgressUpdate(process: Int, currentPosition: Int, duration: Int)

    }

    /**
     * Empty implementations, so a subclass overrides only the callbacks it needs.
     */
    open class DefaultAudioPlayListenerImpl : AudioPlayListener {

        override fun onPlayStart() {
        }

        override fun onPlayResume() {
        }

        override fun onPlayPause() {
        }

        override fun onPlayComplete() {
        }

        override fun onPlayModeChanged(isHandsetPlay: Boolean, isPlaying: Boolean) {
        }

        override fun onPlayProgressUpdate(process: Int, currentPosition: Int, duration: Int) {
        }

    }

    /**
     * Reads the position on the timer thread and posts the update to the main thread. A position
     * of 3000 in a 12000 ms file is reported as 25.
     */
    inner class ProgressTask : TimerTask() {

        override fun run() {
            val currentPosition = mediaPlayer.currentPosition
            Log.d(LOG_TAG, "ProgressTask run : $currentPosition, $duration")
            uiHandler.post {
                audioPlayListener?.onPlayProgressUpdate(currentPosition * 100 / duration, currentPosition, duration)
            }
        }

    }

}
