/*
 * Shows a media item full screen in a ViewPager, with an optional shared-element transition from
 * the caller's view. start packs the MediaViewerData and a view type into the Intent. onCreate
 * lets the window draw under the status bar, builds the pager adapter from that data and hides the
 * status bar 200 ms later. onBackPressed undoes that hiding first and delays the real exit by the
 * same 200 ms, so the system bars come back before the screen closes.
 */
package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.app.ActivityOptionsCompat
import androidx.viewpager.widget.ViewPager
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.adapter.MediaViewerAdapter
import com.syvonix.finochat.sdkcommon.R
import kotlinx.android.synthetic.main.fc_activity_media_viewer.*
import org.jetbrains.anko.dip

class MediaViewerActivity : BaseActivity() {
    override fun onBackPressed() {
        // systemUiVisibility is a bit mask, so any set flag sends a back press down the restore
        // branch. For example, after the fullscreen flag from onCreate the value is not VISIBLE,
        // so the first press shows the bars and the screen finishes 200 ms later.
        if (window.decorView .systemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            super.onBackPressed()
        } else {
            // Show the system UI again before leaving
            window.decorView .systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            view_pager.postDelayed({
                super.onBackPressed()
            }, 200L)
        }

    }
    companion object {
        const val EXTRA_MEDIA_DATA = "MEDIA_DATA"
        const val EXTRA_VIEW_TYPE = "VIEW_TYPE"
        const val VIEW_TYPE_USER_AVATAR = 1
        const val VIEW_TYPE_ROOM_AVATAR = 2

        @JvmOverloads
        fun start(activity: Activity, data: MediaViewerData, viewType: Int, sharedElement: View? = null) {
            val intent = Intent(activity, MediaViewerActivity::class.java)
                .putExtra(EXTRA_MEDIA_DATA, data)
                .putExtra(EXTRA_VIEW_TYPE, viewType)
            if (sharedElement == null) {
                activity.startActivity(intent)
            } else {
                // The scene transition pairs views by this name, so the receiving view must carry
                // the same transition name.
                val elementName = activity.getString(R.string.share_element)
                val options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, sharedElement, elementName)
                androidx.core.content.ContextCompat.startActivity(activity, intent, options.toBundle())
            }
        }
    }

    private fun configStatusBar(context: Context, window: Window) {
        // Cutout mode exists only from API 28, hence the version check, and short-edge mode lets
        // content extend into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    override fun slideBackDisable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        configStatusBar(this, window)

        setContentView(R.layout.fc_activity_media_viewer)

        // An unspecified orientation lets the system pick, so the viewer can follow device
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)

        val mediaData = intent.getParcelableExtra<MediaViewerData>(EXTRA_MEDIA_DATA)
        // The type falls back to the user avatar type when the caller passed none.
        val viewType = intent.getIntExtra(EXTRA_VIEW_TYPE, VIEW_TYPE_USER_AVATAR)

        val viewPager: ViewPager = findViewById(R.id.view_pager)
        // The adapter receives a single-item list built from the Intent's media data.
        viewPager.adapter = MediaViewerAdapter(this, listOf(mediaData), viewType)
        viewPager.currentItem = 0
        viewPager.pageMargin = dip(16)
        viewPager.postDelayed({
            // Hide the status bar once the viewer is shown
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }, 200L)
    }

}
