/*
 * Shows a swipeable list of image, GIF and video messages in a ViewPager, inflating one page view
 * per item and tagging it with its MediaViewerData so the page can be found again after the list
 * changes. The pager calls instantiateItem and destroyItem to build and release pages, and
 * setPrimaryItem as pages settle. Only when the primary position actually changes does the adapter
 * stop the previous video, clear the previous image tag, and record the new page's viewer,
 * transition name and position. A long press opens a bottom-sheet menu whose actions sit in a list
 * indexed by menu item id, and on image pages a QR-code scan may insert one more entry after the
 * sheet is shown. addData prepends or appends media and shifts the remembered primary position so
 * it keeps pointing at the same item.
 */
package com.syvonix.finochatmessage.convo.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.QRCodeParser
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.widget.ImageViewer
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochat.widget.VideoPlayer
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.listener.FavoriteOption
import com.syvonix.finochatmessage.chat.listener.ForwardOption
import com.syvonix.finochatmessage.chat.listener.SaveOption
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.utility.media.VideoSource
import com.kennyc.bottomsheet.BottomSheet
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import org.gallarel.androidsdk.util.Log
import java.util.concurrent.TimeUnit

class ImageVideoViewerAdapter(
    private val mActivity: BaseActivity,
    private val mediaViewerData: MutableList<MediaViewerData>,
    private val roomId: String?
) : PagerAdapter() {

    private val inflater: LayoutInflater = mActivity.layoutInflater
    /**
     * Viewer of the last primary non-GIF image page; its tag is cleared when another page becomes
     * primary.
     */
    private var imageViewer: ImageViewer? = null
    /**
     * Player of the last primary video page; it is stopped when another page becomes primary.
     */
    private var videoPlayer: VideoPlayer? = null
    private var currentView: View? = null
    /**
     * -1 means no page has been primary yet, which setPrimaryItem uses to decide autoplay.
     */
    private var latestPrimaryPosition: Int = -1

    companion object {
        private const val TAG = "ImageVideoViewerAdapter"
    }

    override fun getCount(): Int {
        return mediaViewerData.size
    }

    /**
     * 用于从 ViewPager 中唯一地标识 View
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view === `object`
    }

    /**
     * Either field may be null if no page of that kind has been primary yet.
     */
    fun handleBackPressed() {
        imageViewer?.onBackPressed()
        videoPlayer?.onBackPressed()
    }

    fun getUrlAt(position: Int): String {
        return mediaViewerData[position].url
    }

    /**
     * Builds the action list first and derives sheet items from it, so each item's id equals its
     * index; qrCodePath comes only from long presses on non-GIF images.
     */
    private fun showSheetMenu(media: MediaViewerData, qrCodePath: String? = null) {
        val menuItems = mutableListOf<Pair<Int, () -> Unit>>().apply {
            val originUrl = media.content
            // Forwarding needs a non-empty origin URL from the media content and the forward
            // config flag.
            if (originUrl.isNotEmpty() && ServiceFactory.getInstance().options.appConfig.chat.forward) {
                add(R.string.forward to {
                    ForwardOption.helper.forward(mActivity, originUrl, roomId, true)
                })
            }

            // Favoriting needs the origin URL, the license's net-disk feature and the favorite
            // config flag.
            if (originUrl.isNotEmpty()
                    && FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk
                    && ServiceFactory.getInstance().options.appConfig.chat.favorite
            ) {
                if (originUrl.isNotEmpty()
                        && FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk
                        && ServiceFactory.getInstance().options.appConfig.chat.favorite
                ) {
                    add(R.string.favorite to {
                        // Prefers the stored event's sender and falls back to the media's userId
                        // when the event is not in the store; a current session is required when
                        // the action runs.
                        val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
                        val store = session.dataHandler.getStore()
                        val event = store.getEvent(media.eventId, roomId)
                        val sender = event?.sender ?: media.userId
                        FavoriteOption.Companion.addFavorite(
                            mActivity, media.msgType, originUrl,
                            media.url, sender,
                            roomId, true
                        )
                    })
                }
            }

            // Saving is offered only for image and video messages; a missing mimeType becomes an
            // empty string and a missing name becomes "unknown".
            if (media.msgType == "m.video" || media.msgType == "m.image") {
                add(R.string.fc_save_to_phone to {
                    SaveOption.saveMedia(mActivity, media.url, media.mimeType
                            ?: "", media.name
                            ?: "unknown", roomId, true)
                })
            }

            // Locating the message in chat needs a room id that is not blank.
            if (!roomId.isNullOrBlank()) {
                add(R.string.locate_to_chat to {
                    RoomActivity.start2(mActivity, roomId, media.eventId, false)
                })
            }

            // Cancel is added last so it stays the final entry; SheetItemConsumer inserts the QR
            // entry just before it.
            add(R.string.cancel to EmptyAction)
        }

        val menuItemFactory = MenuItemFactory(mActivity)
        // Each item's id is its position in menuItems, which MenuItemClickListener uses as the
        // index of the action to run.
        val items = menuItems.mapIndexed { id, item ->
            menuItemFactory.createItem(id, item.first)
        }.toMutableList()

        val bottomSheet = BottomSheet.Builder(mActivity)
                .setMenuItems(items)
                .setListener(SimpleBottomSheetListener(null, MenuItemClickListener(menuItems)))
                .create()

        // Showing is skipped once the activity is finishing or destroyed.
        if (!mActivity.isFinishing && !mActivity.isDestroyed) {
            bottomSheet.show()
        }

        // The decode runs on the computation scheduler and an empty result is filtered out, so no
        // entry is added. Otherwise, after a 500 ms delay, the entry is handed on the main thread
        // to SheetItemConsumer, and bindToLifecycle ties the stream to the activity.
        if (!qrCodePath.isNullOrBlank()) {
            (
                Single.fromCallable(QrCodeCallable(qrCodePath))
                        .filter(NonEmptyPredicate)
                        .map { qrCode ->
                            R.string.recongize_qrcode to {
                                // The decoded text goes to QRCodeParser only when the user picks
                                // the entry.
                                QRCodeParser.parse(mActivity, null, qrCode, null, null, null)
                            }
                        }
                        .delay(500, TimeUnit.MILLISECONDS)).bindToLifecycle(
                mActivity
            )
                    // 识别二维码
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SheetItemConsumer(menuItems, items, menuItemFactory, bottomSheet), ErrorLogConsumer)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val media = mediaViewerData[position]
        // GIFs use their own layout with a plain ImageView, other images use the ImageViewer
        // layout, and any type other than m.image is treated as video. Each layout holds both an
        // image view and a video view, and one of them is hidden.
        val itemView = when (media.msgType) {
            "m.image" -> {
                if (media.mimeType == "image/gif") {
                    val resId = R.layout.item_image_msg_viewer_gif
                    inflater.inflate(resId, container, false).also {
                        val imageView = it.findViewById<ImageView>(R.id.image_viewer)
                        val videoPlayer = it.findViewById<VideoPlayer>(R.id.video_player)
                        imageView.visibility = View.VISIBLE
                        videoPlayer.visibility = View.GONE
                        ImageLoaders.chatMsgLoader().loadChatMsgGif(container.context, media.url, imageView, 450, 450)
                    }
                } else {
                    val resId = R.layout.item_image_msg_viewer
                    inflater.inflate(resId, container, false).also {
                        val imageView = it.findViewById<ImageViewer>(R.id.image_viewer)
                        val videoPlayer = it.findViewById<VideoPlayer>(R.id.video_player)
                        imageView.visibility = View.VISIBLE
                        videoPlayer.visibility = View.GONE
                        this.loadImage(imageView, media)
                    }
                }
            }
            else -> { // m.video
                val resId = R.layout.item_image_msg_viewer
                inflater.inflate(resId, container, false).also {
                    val imageView = it.findViewById<ImageViewer>(R.id.image_viewer)
                    val videoPlayer = it.findViewById<VideoPlayer>(R.id.video_player)
                    videoPlayer.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    // Video pages are prepared without autoplay; setPrimaryItem decides playback.
                    setupVideo(videoPlayer, media)
                }
            }
        }

        // The tag lets getItemPosition find this page's media by identity after the list changes.
        itemView.tag = media
        container.addView(itemView, 0)
        return itemView
    }

    /**
     * A tap closes the viewer through back navigation; a long press opens the menu with the image
     * file's absolute path so it can be scanned for a QR code.
     */
    private fun loadImage(imageViewer: ImageViewer, media: MediaViewerData) {
        imageViewer.load(media, onClick = {
            mActivity.onBackPressed()
        }, onLongClick = {
            showSheetMenu(media, it.absolutePath)
        })
    }

    private fun setupVideo(videoPlayer: VideoPlayer, media: MediaViewerData) {
        val videoSource = VideoSource("finchat", media)
        videoPlayer.setVideoSource(videoSource, autoPlay = false, loadVideoFile = false)
        videoPlayer.setOnLongClickListener {
            // Video pages pass no QR path, so no scan happens; returning true consumes the long
            // press.
            showSheetMenu(media)
            true
        }
    }

    /**
     * Called to remove the page
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The position of the page to be removed.
     * @param object    The same object that was returned by
     *                  [.instantiateItem].
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        Log.d(TAG, "destroyItem position : $position")
        val itemView = `object` as View
        // Releases the page's player before removal; every layout used here has a video_player
        // view.
        itemView.findViewById<VideoPlayer>(R.id.video_player)?.release()
        container.removeView(itemView)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // Skips repeat calls for the same page, so the reset below runs only on a real page
        // change.
        if (latestPrimaryPosition != position) {
            val itemView = `object` as View
            // Resets the viewer and player of the previous primary page before they are replaced
            // below.
            imageViewer?.setImageViewTag(null)
            videoPlayer?.stop()
            val media = mediaViewerData[position]

            // 为跳转到该项目的 eventId 设置 element 的 transition name
            val transitionName = if (media.eventId.isNullOrEmpty()) {
                // Media without an eventId fall back to the generic share_element name.
                mActivity.getString(R.string.share_element)
            } else {
                mActivity.getString(R.string.share_element_transition_name_with_event_id, media.eventId)
            }

            currentView = if (media.msgType == "m.video") {
                videoPlayer = itemView.findViewById<VideoPlayer>(R.id.video_player).apply {
                    val videoSource = VideoSource("finchat", media)
                    // autoPlay is true only when no page has been primary before, so videos
                    // reached by swiping start paused.
                    setVideoSource(videoSource, autoPlay = (latestPrimaryPosition == -1))
                    ViewCompat.setTransitionName(this, transitionName)
                }
                videoPlayer
            } else {
                // GIF pages leave imageViewer unchanged because their view is a plain ImageView.
                if (media.mimeType == "image/gif") {
                    val gifView = itemView.findViewById<ImageView>(R.id.image_viewer).apply {
                        ViewCompat.setTransitionName(this, transitionName)
                    }
                    gifView
                } else {
                    imageViewer = itemView.findViewById<ImageViewer>(R.id.image_viewer).apply {
                        // The position tag is cleared again when another page becomes primary.
                        setImageViewTag(position)
                        ViewCompat.setTransitionName(this, transitionName)
                    }
                    imageViewer
                }
            }

            latestPrimaryPosition = position
            Log.d(TAG, "setPrimaryItem mLatestPrimaryItemPosition : $latestPrimaryPosition")
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // Finds the page's tagged media by identity in the current list; for example, after 3
        // items are prepended a page at 0 reports 3, and media no longer present yields
        // POSITION_NONE.
        val media = (`object` as View).tag
        val index = mediaViewerData.indexOfFirst { it === media }
        return if (index >= 0) index else POSITION_NONE
    }

    fun getCurrentView(): View? = currentView

    fun getCurrentEventId(): String? {
        // Requires a page to have been primary: while latestPrimaryPosition is -1, the lookup
        // throws.
        return mediaViewerData[latestPrimaryPosition].eventId
    }

    fun getLastEventId(): String? {
        // Returns null when the list is empty.
        return mediaViewerData.lastOrNull()?.eventId
    }

    fun getFirstEventId(): String? {
        return mediaViewerData.firstOrNull()?.eventId
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(insertIndex: Int? = null, data: List<MediaViewerData>) {
        // Only insertIndex 0 prepends; null and any other value append to the end.
        if (insertIndex == 0) {
            mediaViewerData.addAll(0, data)
            if (latestPrimaryPosition >= 0) {
                // Shifts by the inserted count, for example primary 2 plus 5 new items gives 7, so
                // setPrimaryItem at the shifted position sees no change and the page is not reset.
                latestPrimaryPosition += data.size
            }
        } else {
            mediaViewerData.addAll(data)
        }
        // Makes the pager call getItemPosition for each page so existing pages move to their new
        // positions.
        notifyDataSetChanged()
    }

}
