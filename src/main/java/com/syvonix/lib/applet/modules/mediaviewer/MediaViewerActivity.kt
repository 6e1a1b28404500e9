package com.syvonix.lib.applet.modules.mediaviewer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide

/**
 * Shows one of the handed media full screen (a video by its first frame); a tap closes it.
 * Written for the customer-service feed (cs-market), in the smallest form its callers use.
 */
class MediaViewerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_DATA = "MEDIA_DATA"
        const val EXTRA_INDEX = "MEDIA_INDEX"
        const val EXTRA_CACHE_DIR = "MEDIA_CACHE_DIR"

        fun start(activity: Activity, data: ArrayList<MediaViewerData>, index: Int, sharedElement: View?, cacheDir: String) {
            activity.startActivity(Intent(activity, MediaViewerActivity::class.java)
                .putParcelableArrayListExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_CACHE_DIR, cacheDir))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this)
        setContentView(image)
        val data = intent.getParcelableArrayListExtra<MediaViewerData>(EXTRA_DATA) ?: arrayListOf()
        data.getOrNull(intent.getIntExtra(EXTRA_INDEX, 0))?.let { Glide.with(this).load(it.url).into(image) }
        image.setOnClickListener { finish() }
    }
}
