/*
 * Renders one saved space-file entry as a row showing an icon chosen by message type, title, size,
 * collected time and sender. Tapping the row opens a media viewer, a web page or a location
 * screen, depending on the message. The same rendering runs when spaceFile is assigned and again
 * in onFinishInflate. Until the inner layout has been inflated, the rendering returns early, so a
 * value set earlier is stored and drawn later. Sender names and the click targets depend on the
 * current session and on ARouter routes.
 */
package com.syvonix.finochat.netdisk

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.text.summaryTsToString
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

class SpaceFileItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Every assignment re-renders the row, including a repeat assignment of the same value.
     */
    var spaceFile: SpaceFile? = null
        set(value) {
            field = value
            setSpaceFileInternal(value)
        }

    private fun setSpaceFileInternal(spaceFile: SpaceFile?) {
        // Before onFinishInflate attaches the content layout, R.id.content is absent, so the value
        // is only stored. A null spaceFile leaves the previous content and click listener in
        // place.
        findViewById<RelativeLayout>(R.id.content) ?: return
        spaceFile ?: return

        // The !! throws if no session is active.
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        // Falls back to the sender id when the user is not in the local store
        val from = session.dataHandler.store.getUser(spaceFile.from)?.displayname
            ?: spaceFile.from

        val message = spaceFile.message

        // Image, file and video messages get an icon from the extension of their body, with an
        // empty string passed when there is no extension. Location and URL messages use fixed
        // drawables, and any other type yields null, which hides the icon.
        val icon = when (message) {
            is ImageMessage -> {
                FileIcon.getFileIcon(getFileExt(message.body) ?: "")
            }

            is FileMessage -> {
                FileIcon.getFileIcon(getFileExt(message.body) ?: "")
            }

            is VideoMessage -> {
                FileIcon.getFileIcon(getFileExt(message.body) ?: "")
            }

            is LocationMessage -> {
                R.drawable.sdk_file_position
            }

            is UrlMessage -> {
                R.drawable.sdk_file_link
            }
            else -> null
        }

        // Media messages with missing info or size are shown as a formatted 0. Other types give
        // null, which leaves the size text empty.
        val size = when (message) {
            is VideoMessage -> formatFileSize(message.info?.size ?: 0L)
            is ImageMessage -> formatFileSize(message.info?.size ?: 0L)
            is FileMessage -> formatFileSize(message.info.size ?: 0L)
            else -> null
        }

        if (icon == null) {
            findViewById<ImageView>(R.id.icon).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.icon).visibility = View.VISIBLE
            // The value passed to Glide here is a drawable resource id, not a URL.
            Glide.with(findViewById<ImageView>(R.id.icon)).load(icon)
                .into(findViewById<ImageView>(R.id.icon))
        }

        // A null message gives a null title, which shows as empty text.
        findViewById<TextView>(R.id.title).text = message?.displayTitle
        findViewById<TextView>(R.id.size).text = size
        findViewById<TextView>(R.id.time).text = context.getString(
            R.string.collected_at,
            summaryTsToString(context, spaceFile.timestamp)
        )
        // The sender name is HTML-escaped before Html.fromHtml, so markup in the file_from string
        // is rendered while a name such as "<b>x" appears literally.
        findViewById<TextView>(R.id.from).text =
            Html.fromHtml(context.getString(R.string.file_from, from?.let { TextUtils.htmlEncode(it) }))

        // Each render replaces the listener, which captures this render's message.
        setOnClickListener {
            if (message is MediaMessage) {
                // Fields are positional: the message as JSON, the file type, the netdisk id, the
                // MIME type and the body, with the remaining slots null.
                val mediaViewerData = MediaViewerData(
                    (spaceFile.message as MediaMessage?)?.toJson() ?: "",
                    spaceFile.type,
                    spaceFile.netdiskID,
                    (spaceFile.message as MediaMessage?)?.mimeType,
                    null, null, null, null,
                    (spaceFile.message as MediaMessage?)?.body,
                    null
                )
                // Navigation is by route path string, and it passes both the viewer data and the
                // whole SpaceFile.
                ARouter.getInstance().build("/finoroom/securityViewerActivity")
                    .withParcelable("extra", mediaViewerData)
                    .withParcelable("file", spaceFile)
                    .navigation(context)
            } else if (message is UrlMessage) {
                val url = message.info.url
                // The link from the message info opens in the in-app WebViewActivity.
                WebViewActivity.start(context, url)
            } else if (message is LocationMessage) {
                // Name, address and coordinates are passed as separate extras to the location
                // route.
                ARouter.getInstance().build("/finoroom/locationActivity")
                    .withString("name", message.info.name)
                    .withString("address", message.info.address)
                    .withDouble("latitude", message.info.latitude)
                    .withDouble("longitude", message.info.longitude)
                    .navigation(context)
            }

        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Passing this as the root attaches the layout's children directly to this FrameLayout.
        // The next line then draws any spaceFile that was set before inflation.
        inflate(context, R.layout.fc_view_space_file_item, this)
        setSpaceFileInternal(spaceFile)
    }

}
