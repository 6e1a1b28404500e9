/*
 * Shows one piece of text full screen, either as plain text or as rendered Markdown, with an
 * optional watermark and a selection menu for copying or forwarding. Callers open it through
 * start, which packs the text, watermark flag, room id and format into extras and supplies a
 * scale-in animation; onBackPressed plays the matching scale-out. onCreate reads those extras
 * back, sets the text alignment once the text has been measured, and wires SelectableTextHelper so
 * that menu picks check the room's secrecy flags before copying or forwarding. Tapping the
 * surrounding container hands the back action to the selection helper.
 */
package com.syvonix.finochat.modules.common

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import com.syvonix.finochat.components.utils.markwon
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.utils.WatermarkUtil
import com.syvonix.utility.utils.copyToClipboard
import com.syvonix.utility.utils.selectabletexthelper.OnSelectListener
import com.syvonix.utility.utils.selectabletexthelper.SelectableTextHelper
import com.syvonix.utility.views.WatermarkView
import com.alibaba.android.arouter.launcher.ARouter

class TextViewerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TEXT = "EXTRA_TEXT"
        private const val EXTRA_WATERMARK = "EXTRA_WATERMARK"
        private const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        /**
         * Only the value "markdown" turns on Markdown rendering; any other value or null shows
         * plain text.
         */
        private const val EXTRA_FORMAT = "format"

        /**
         * roomId is later used to look up the room whose flags gate copy and forward;
         * showWatermark only takes effect if the app config also enables watermarks.
         */
        fun start(context: Context, text: String, showWatermark: Boolean = false, roomId: String? = null, format: String? = null) {
            ContextCompat.startActivity(
                context,
                Intent(context, TextViewerActivity::class.java)
                    .putExtra(EXTRA_TEXT, text)
                    .putExtra(EXTRA_WATERMARK, showWatermark)
                    .putExtra(EXTRA_ROOM_ID, roomId)
                    .putExtra(EXTRA_FORMAT, format),
                ActivityOptionsCompat.makeCustomAnimation(context, R.anim.fc_util_scale_in, android.R.anim.fade_out).toBundle()
            )
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Replaces the default exit transition so closing mirrors the scale-in animation used by
        // start.
        overridePendingTransition(android.R.anim.fade_in, R.anim.fc_util_scale_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.fc_sdkcommon_activity_text_viewer)
        val decorView = window.decorView
        // Lets the content lay out behind the status bar.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        val textView = findViewById<TextView>(R.id.text)
        val text = intent.getStringExtra(EXTRA_TEXT)

        val format = intent.getStringExtra(EXTRA_FORMAT)
        if (format == "markdown") {
            val markwon = markwon(this)
            // Auto-linking is turned off before Markwon sets the text, so the TextView does not
            // add its own link spans over the rendered Markdown.
            findViewById<TextView>(R.id.text).autoLinkMask = 0
            markwon.setMarkdown(findViewById<TextView>(R.id.text), text)
        } else {
            textView.text = text
        }

        /**
         *  只有一行时文字水平居中，多行时靠起始边对齐，垂直方向均居中
         */
        textView.post {
            // Posted so it runs after layout, because lineCount stays 0 until the text has been
            // measured.
            textView.gravity = (if (textView.lineCount > 1) Gravity.START else Gravity.CENTER_HORIZONTAL) or Gravity.CENTER_VERTICAL
        }

        // Both the app-wide watermark switch and the caller's flag must be true for the watermark
        // to appear.
        if (ServiceFactory.getInstance().getOptions().appConfig.watermark.watermark
            && intent.getBooleanExtra(EXTRA_WATERMARK, false)
        ) {
            findViewById<WatermarkView>(R.id.watermark).apply {
                // Requires an active session; a missing display name gives an empty username.
                setWatermark(WatermarkUtil.watermarkUsername(ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname ?: ""))
                setDescription(WatermarkUtil.watermarkCompanyName())
                setTextColor(0x26777777)
                visibility = View.VISIBLE
            }
        }

        val selectableTextHelper = SelectableTextHelper.Builder(textView)
                .setSelectedColor(ContextCompat.getColor(this, R.color.selected_blue))
                .setCursorHandleSizeInDp(20f)
                .setCursorHandleColor(ContextCompat.getColor(this, R.color.cursor_handle_color))
                .setSelectListener(object : OnSelectListener {
                    override fun onTextSelected(content: CharSequence?) {
                    }

                    // The room is looked up again on every menu pick; if getRoom finds none, room
                    // is null and no secrecy check blocks the action.
                    override fun onMenuSelected(item: String?, content: CharSequence?) {
                        val room = ServiceFactory.getInstance()
                            .sessionManager
                            .currentSession!!
                            .dataHandler
                            .getRoom(intent.getStringExtra(EXTRA_ROOM_ID))
                        when (item) {
                            getString(R.string.copy) -> {
                                // Copying is refused only when the room is secret and forwarding
                                // is disabled; the forward branch below checks the same pair of
                                // flags.
                                if (room != null && room.state.is_secret && !room.state.enable_forward) {
                                    Toast.makeText(this@TextViewerActivity, SecurityWallReplace.replace("此群是保密群，禁止复制"), Toast.LENGTH_SHORT).show()
                                    return
                                }
                                content?.let {
                                    copyToClipboard(it)
                                }
                            }
                            getString(R.string.forward) -> {
                                if (room != null && room.state.is_secret && !room.state.enable_forward) {
                                    Toast.makeText(this@TextViewerActivity, SecurityWallReplace.replace("此群是保密群，已设置禁止转发"), Toast.LENGTH_SHORT).show()
                                    return
                                }
                                // Wraps the selected text and passes it to the IForwardManager
                                // service, which ARouter resolves by its interface.
                                val forward = ForwardText(content.toString())
                                val service = ARouter.getInstance().navigation(IForwardManager::class.java)
                                service.sendForward(this@TextViewerActivity, forward)
                            }
                        }
                    }
                })
                .setMenuTexts(if (ServiceFactory.getInstance().getOptions().appConfig.chat.forward) listOf(getString(R.string.forward)) else null)
                .build()

        // Clicks around the text go to the helper's back handling rather than closing the screen
        // directly.
        findViewById<FrameLayout>(R.id.container).setOnClickListener(View.OnClickListener {
            if (selectableTextHelper == null) {
                onBackPressed()
            } else {
                selectableTextHelper.onBackPressed()
            }
        })
    }
}
