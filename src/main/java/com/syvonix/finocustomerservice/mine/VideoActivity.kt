package com.syvonix.finocustomerservice.mine

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R

/**
 * Plays the staff card's introduction video ("EXTRA_URL") full screen, with the platform's
 * playback controls.
 */
class VideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        val video = findViewById<VideoView>(R.id.vv_video)
        video.setMediaController(MediaController(this))
        video.setVideoURI(Uri.parse(intent.getStringExtra("EXTRA_URL") ?: ""))
        video.start()
    }
}
