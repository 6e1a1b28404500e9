/*
 * Shows the details of one saved net-disk file read from the launching intent: the sender's
 * avatar, name and collection time, its tags and group name, the security-wall and
 * operation-monitor rows, and one content view chosen by the message type. onCreate sets the
 * layout and toolbar and then runs bindDetails once, which fills the views and adds the content
 * view to the container. Two RxBus subscriptions, bound to the activity lifecycle, watch for tag
 * and security-wall refresh events for the same netdiskID and write the new values into that same
 * SpaceFile object. Each audio player created for audio content is kept in a list and destroyed in
 * onDestroy. The options menu reads the same extras again to open the shared file menu.
 */
package com.syvonix.finochat.netdisk.detail

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.text.chatTs2String
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.view.replaceUrlClickBehavior
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.model.space.SpaceType
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.TextViewerActivity
import com.syvonix.finochat.netdisk.FileSpaceFragment
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.api2.NetdiskApi
import com.syvonix.finochat.netdisk.intro.IntroDialogs
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.eventbus.FileTagRefreshEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.eventbus.SpaceFileSecurityWallRefreshEvent
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.displayTitle
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.AudioPlayService
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochat.utils.MediaMetaDataUtils
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.utility.utils.attrColor
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fc_activity_space_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.gallarel.androidsdk.db.MXMediasCache
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

/**
 * Other modules reach this screen by this router path, while the Launcher companion opens it with
 * an explicit Intent carrying the same three extras.
 */
@Route(path = "/finonetdisk/spacedetail")
class SpaceDetailActivity : BaseActivity() {

    /**
     * addAudioView adds one AudioPlayService here per call, and onDestroy releases every one of
     * them.
     */
    private val audioServices = mutableListOf<AudioPlayService>()

    /**
     * The layout must be set before bindDetails runs, because bindDetails reads the synthetic view
     * properties of fc_activity_space_detail.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_space_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        bindDetails()
    }

    override fun onDestroy() {
        // Players are released before the superclass teardown runs.
        audioServices.forEach { it.onDestroy() }
        super.onDestroy()
    }

    /**
     * CheckResult is suppressed because the Disposables returned by the RxView click subscriptions
     * are not kept.
     */
    @SuppressLint("CheckResult")
    private fun bindDetails() {
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        // This SpaceFile is the single object that the tag and security-wall updaters below change
        // in place, so later clicks that pass model see the updated values.
        val model = intent.getParcelableExtra<SpaceFile>("EXTRA_DATA_OBJ")
        ImageLoaders.userAvatarLoader().loadByUserId(this, model.from, ivUserAvatar)
        tvData.text = getString(R.string.collected_at, chatTs2String(this, model.timestamp))
        // Falls back to the raw user id when the user is unknown or has no display name.
        tvDisplayName.text = session.dataHandler.getUser(model.from)?.displayname ?: model.from

        // One TagsTextUpdater is shared by the first render and by TagUpdater, so both write
        // tvTags the same way.
        val tagsUpdater = TagsTextUpdater(this)
        ivUserAvatar.setOnClickListener {
            // The name extra comes from RemarkManager, which gets an empty string when from is
            // null.
            ARouter.getInstance()
                .build("/finocontacts/friendInfo")
                .withString("userId", model.from)
                .withString("name", RemarkManager.globalDisplayName(model.from.orEmpty()))
                .withBoolean("PEOPLE_NAME_FIRST", false)
                .withInt("state", -1)
                .navigation(this@SpaceDetailActivity)
        }
        // Renders the tags carried in the intent before any refresh event arrives.
        tagsUpdater.updateTags(model.tag)
        // Keeps only FileTagRefreshEvent instances, casts them, drops events for other netdiskIDs
        // and stops with the activity lifecycle. An event for this file writes its tag list into
        // model and redraws tvTags.
        RxBus.asObservable().filter(TagRefreshEventFilter).cast(FileTagRefreshEvent::class.java)
            .filter(TagMatchFilter(model)).bindToLifecycle(this).subscribe(TagUpdater(model, tagsUpdater))
        // The EXTRA_GROUP_NAME value is used as the id given to getRoom, and openSecurityViewer
        // sends the same value as roomId.
        val groupName = intent.getStringExtra("EXTRA_GROUP_NAME")
        if (groupName != null) {
            tvGroupName.text = session.dataHandler.getRoom(groupName).getName(session.myUserId).orEmpty()
        }
        val isGroup = intent.getBooleanExtra("EXTRA_IS_GROUP", false)
        // Tag editing is offered only outside a group context and only to the file's owner.
        // throttleFirst ignores further taps for two seconds after the first.
        if (!isGroup && model.owner == session.myUserId) {
            btnAddTags.visibility = View.VISIBLE
            line1.visibility = View.VISIBLE
            line2.visibility = View.VISIBLE
            RxView.clicks(btnAddTags).throttleFirst(2, TimeUnit.SECONDS).subscribe {
                startActivity<FileTagsActivity>("extra" to model)
            }
        }
        // The row is shown only when a security wall is set and the current user owns the file.
        securityWallContainer.visibility = if (model.securityWall == null || model.owner != session.myUserId) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The title text goes through SecurityWallReplace.replace before it is shown.
        tvSecurityWallTitle.text = SecurityWallReplace.replace("保密墙设置")
        RxView.clicks(securityWallContainer).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            SpaceDetailSecurityWall.launcher.start(this, model, isGroup)
        }
        RxView.clicks(ivWhatIsSecurityWall).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            IntroDialogs.showSecurityWallIntro(this)
        }
        // traceable is nullable, so comparing with true treats null as false.
        operationMonitorContainer.visibility =
            if (model.owner == session.myUserId && model.traceable == true) View.VISIBLE else View.GONE
        operationMonitorContainer.setOnClickListener {
            startActivity<SpaceDetailOperationMonitorViewActivity>("EXTRA_DATA_SPACE_FILE" to model)
        }
        RxView.clicks(ivWhatIsOperationMonitor).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            IntroDialogs.showOperationMonitorIntro(this)
        }

        // The first matching branch wins. A UrlMessage without info or url adds nothing, and a
        // null message falls to else and adds nothing either.
        when (val message = model.message) {
            is AudioMessage -> addAudioView(model)
            is ImageMessage -> addImageView(model)
            is VideoMessage -> addVideoView(model)
            is UrlMessage -> message.info?.url?.let { addLinkText(it) }
            is FileMessage -> showFileItem(model)
            else -> message?.body?.let { addTextView(it) }
        }
        // Same pipeline as the tag subscription, but it only sets model.securityWall. Views
        // already built here are not rebuilt.
        RxBus.asObservable().filter(SecurityWallEventFilter).cast(SpaceFileSecurityWallRefreshEvent::class.java)
            .filter(SecurityWallMatchFilter(model)).bindToLifecycle(this).subscribe(SecurityWallUpdater(model))
    }

    /**
     * Matches on netdiskID, so refresh events for other files are dropped.
     */
    private class SecurityWallMatchFilter(private val file: SpaceFile) :
        (SpaceFileSecurityWallRefreshEvent) -> Boolean {
        override fun invoke(it: SpaceFileSecurityWallRefreshEvent): Boolean {
            return file.netdiskID == it.netDiskID
        }
    }

    /**
     * The type check runs before the cast in the pipeline, so other event types never reach the
     * cast.
     */
    private object SecurityWallEventFilter : (Any) -> Boolean {
        override fun invoke(it: Any): Boolean {
            return it is SpaceFileSecurityWallRefreshEvent
        }
    }

    /**
     * Mutates the shared SpaceFile, so later reads of securityWall on that object get the new
     * value.
     */
    private class SecurityWallUpdater(private val file: SpaceFile) :
        (SpaceFileSecurityWallRefreshEvent) -> Unit {
        override fun invoke(it: SpaceFileSecurityWallRefreshEvent) {
            file.securityWall = it.securityWall
        }
    }

    /**
     * Stores the new tag list on the file first, then redraws from the stored value.
     */
    private class TagUpdater(private val file: SpaceFile, private val tagsUpdater: TagsTextUpdater) :
        (FileTagRefreshEvent) -> Unit {
        override fun invoke(it: FileTagRefreshEvent) {
            file.tag = it.tag
            tagsUpdater.updateTags(file.tag)
        }
    }

    /**
     * Passes only events whose netDiskID equals this file's netdiskID.
     */
    private class TagMatchFilter(private val file: SpaceFile) : (FileTagRefreshEvent) -> Boolean {
        override fun invoke(it: FileTagRefreshEvent): Boolean {
            return it.netDiskID == file.netdiskID
        }
    }

    /**
     * Type gate that lets only FileTagRefreshEvent pass to the cast.
     */
    private object TagRefreshEventFilter : (Any) -> Boolean {
        override fun invoke(it: Any): Boolean {
            return it is FileTagRefreshEvent
        }
    }

    /**
     * invoke delegates to updateTags, so the object also works where a function of a nullable list
     * is expected.
     */
    private class TagsTextUpdater(private val activity: SpaceDetailActivity) : (List<String>?) -> Unit {
        override fun invoke(it: List<String>?) {
            updateTags(it)
        }

        fun updateTags(it: List<String>?) {
            // A null or empty list yields null. Otherwise the entries are joined with the
            // separator shown, so [work, draft] becomes "work， draft".
            val tags = it?.takeIf { it.isNotEmpty() }?.joinToString("， ")
            with(activity.tvTags) {
                // With no tags, tvTags shows the add_tags prompt in black. With tags, it uses the
                // theme's TP_color_normal.
                text = tags ?: activity.getString(R.string.add_tags)
                setTextColor(
                    if (tags != null) {
                        activity.attrColor(R.attr.TP_color_normal)
                    } else {
                        ContextCompat.getColor(activity, android.R.color.black)
                    }
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.fc_menu_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the more item is handled here, and every item still falls through to the superclass
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.more) {
            // Returns false when the file extra is missing, so no menu is shown.
            val parcelableExtra = intent.getParcelableExtra<SpaceFile>("EXTRA_DATA_OBJ") ?: return false
            val isGroup = intent.getBooleanExtra("EXTRA_IS_GROUP", false)
            val groupName = intent.getStringExtra("EXTRA_GROUP_NAME")
            // Group context wins over the public flag. For example, isGroup false with public true
            // gives Public, and both false gives Private.
            val type = when {
                isGroup -> SpaceType.Room
                parcelableExtra.public -> SpaceType.Public
                else -> SpaceType.Private
            }
            // Passes whether the space is private as a flag, and a callback that finishes this
            // activity.
            FileSpaceFragment.showFileMenu(
                this,
                parcelableExtra,
                type,
                null,
                null,
                groupName,
                type == SpaceType.Private,
                true,
                { finish() }
            )
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Delegates directly, so file messages use the same generic row as wall-protected images and
     * videos.
     */
    private fun showFileItem(file: SpaceFile) {
        addFileView(file)
    }

    /**
     * Sends the viewer data, the file and the group flag. roomId is added only when the group
     * extra is present and non-empty.
     */
    private fun openSecurityViewer(data: MediaViewerData, file: SpaceFile) {
        val isGroup = intent.getBooleanExtra("EXTRA_IS_GROUP", false)
        val postcard = ARouter.getInstance().build("/finoroom/securityViewerActivity")
            .withParcelable("extra", data)
            .withParcelable("file", file)
            .withBoolean("isGroup", isGroup)
        intent.getStringExtra("EXTRA_GROUP_NAME")?.let {
            if (it.isNotEmpty()) {
                postcard.withString("roomId", it)
            }
        }
        postcard.navigation(this@SpaceDetailActivity)
    }

    /**
     * Builds one generic row with title, size and icon. A file gets an icon by its extension. An
     * image or video gets a real preview only when no security wall is set, and otherwise falls
     * back to the extension icon, so protected media is never previewed here.
     */
    private fun addFileView(file: SpaceFile) {
        val view = layoutInflater.inflate(R.layout.fc_view_space_detail_file, container, false)
        container.addView(view)
        val ivIcon = view.findViewById<ImageView>(R.id.icon)
        val tvTitle = view.findViewById<TextView>(R.id.title)
        val tvSize = view.findViewById<TextView>(R.id.size)

        val message = file.message
        val size: String?
        val imageRes: Int?
        val imageUrl: String?
        when (message) {
            is FileMessage -> {
                // A missing size counts as 0 bytes before formatting.
                size = (message.info.size ?: 0L).formatFileSize()
                imageRes = FileIcon.getFileIcon(message.body.getFileExt() ?: "")
                imageUrl = null
            }
            is ImageMessage -> {
                size = (message.info.size ?: 0L).formatFileSize()
                if (file.securityWall == null) {
                    imageUrl = NetdiskApi.INSTANCE.getDownloadUrl(file.netdiskID, null, null)
                    imageRes = null
                } else {
                    imageRes = FileIcon.getFileIcon(message.body.getFileExt() ?: "")
                    imageUrl = null
                }
            }
            is VideoMessage -> {
                size = (message.info.size ?: 0L).formatFileSize()
                if (file.securityWall == null) {
                    imageUrl = NetdiskApi.INSTANCE.getThumbnailUrl(message.thumbnailUrl ?: "")
                    imageRes = null
                } else {
                    imageRes = FileIcon.getFileIcon(message.body.getFileExt() ?: "")
                    imageUrl = null
                }
            }
            else -> {
                // Any other message type gets no size and no icon, so the size text is set blank
                // below.
                size = null
                imageRes = null
                imageUrl = null
            }
        }
        tvTitle.text = message?.displayTitle
        tvSize.text = size ?: ""
        // A resource icon takes precedence over a remote image. When both are null, the icon keeps
        // whatever the layout defines.
        if (imageRes != null) {
            Glide.with(ivIcon)
                .load(imageRes)
                .into(ivIcon)
        } else if (imageUrl != null) {
            // The remote preview is requested at a 90 dp square.
            ImageLoaders.chatMsgLoader().loadChatMsgImage(
                this,
                imageUrl,
                ivIcon,
                dip(90),
                dip(90)
            )
        }

        // Tapping the row always opens the security viewer, built from the file content, type, id,
        // MIME type and body.
        view.setOnClickListener {
            val data = MediaViewerData(
                file.content.orEmpty(),
                file.type,
                file.netdiskID,
                (file.message as MediaMessage?)?.mimeType,
                null,
                null,
                null,
                null,
                (file.message as MediaMessage?)?.body,
                null,
                null,
                null,
                null
            )
            openSecurityViewer(data, file)
        }
    }

    /**
     * A wall-protected image is shown as a file row instead of an inline preview.
     */
    private fun addImageView(file: SpaceFile) {
        if (file.securityWall != null) {
            addFileView(file)
            return
        }
        ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            scaleType = ImageView.ScaleType.FIT_START
            adjustViewBounds = true
            // The inline preview loads the file's full download URL, not a thumbnail.
            val imageUrl = NetdiskApi.INSTANCE.getDownloadUrl(file.netdiskID, null, null)
            ImageLoaders.chatMsgLoader().loadChatPreviewImage(context, imageUrl, null, this)
            setOnClickListener(ImageClickListener(this, this@SpaceDetailActivity, file))
            container.addView(this)
        }
    }

    /**
     * The tapped ImageView is handed to startImageViewer together with a single-item list that
     * starts at index 0.
     */
    private class ImageClickListener(
        private val view: ImageView,
        private val activity: SpaceDetailActivity,
        private val file: SpaceFile
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The image message is serialized to JSON as the viewer payload, or an empty string if
            // the message is null.
            val data = MediaViewerData(
                (file.message as ImageMessage?)?.toJson() ?: "",
                file.type,
                file.netdiskID,
                (file.message as ImageMessage?)?.mimeType ?: "image/jpeg",
                null,
                null,
                null,
                null,
                (file.message as ImageMessage?)?.body,
                null,
                null,
                null,
                null
            )
            ServiceFactory.getInstance().roomManager.startImageViewer(
                activity,
                arrayListOf(data),
                0,
                view,
                activity.intent.getStringExtra("EXTRA_GROUP_NAME")
            )
        }
    }

    /**
     * Shows the whole body inline, and a tap opens it in TextViewerActivity with the group extra.
     */
    private fun addTextView(text: String) {
        val view = layoutInflater.inflate(R.layout.fc_item_msg_text, container, false) as TextView
        view.text = text
        view.setBackgroundResource(R.drawable.selector_click)
        view.setOnClickListener {
            TextViewerActivity.start(this, text, false, intent.getStringExtra("EXTRA_GROUP_NAME"))
        }
        container.addView(view)
    }

    /**
     * Same rule as for images: a wall-protected video becomes a file row.
     */
    private fun addVideoView(file: SpaceFile) {
        if (file.securityWall != null) {
            addFileView(file)
            return
        }
        // The non-null assertion holds because bindDetails only calls this from the VideoMessage
        // branch.
        val message = file.message!! as VideoMessage
        val layout = layoutInflater.inflate(R.layout.fc_view_space_detail_video, container, false)
        layout.findViewById<ImageView>(R.id.ic_play).visibility = View.VISIBLE

        // The thumbnail is loaded only when the message has one. Otherwise the layout image is
        // left as it is.
        message.thumbnailUrl?.let {
            val imageView = layout.findViewById<ImageView>(R.id.msg_image)
            ImageLoaders.chatMsgLoader().loadChatPreviewImage(
                imageView.context,
                NetdiskApi.INSTANCE.getThumbnailUrl(it),
                null,
                imageView
            )
            imageView.scaleType = ImageView.ScaleType.FIT_START
            imageView.adjustViewBounds = true
        }
        layout.setOnClickListener {
            // Unlike the image case, the viewer data also carries the thumbnail URL and the
            // thumbnail MIME type.
            val data = MediaViewerData(
                message.toJson(),
                message.msgtype,
                file.netdiskID,
                message.info.mimetype,
                null,
                message.thumbnailUrl.orEmpty(),
                message.info.thumbnail_info?.mimetype,
                null,
                message.body,
                null,
                null,
                null,
                null
            )
            ServiceFactory.getInstance().roomManager.startImageViewer(
                this,
                arrayListOf(data),
                0,
                layout.findViewById<ImageView>(R.id.msg_image),
                intent.getStringExtra("EXTRA_GROUP_NAME")
            )
        }
        container.addView(layout)
    }

    /**
     * Builds an audio row backed by the session media cache. It looks for a cached file and an
     * active download for the same URL, starts a download only when neither exists, and shows the
     * duration as soon as a file is available.
     */
    private fun addAudioView(file: SpaceFile) {
        val mediaUrl = NetdiskApi.INSTANCE.getThumbnailUrl(file.netdiskID)
        val session = ServiceFactory.getInstance().sessionManager.currentSession
        val cache = session.mediasCache
        val service = AudioPlayService(applicationContext)
        audioServices.add(service)
        val view: View = layoutInflater.inflate(R.layout.fc_view_space_detail_audio, container, false)
        container.addView(view)

        val durationTextView = view.findViewById<TextView>(R.id.duration)
        val playButton = view.findViewById<ImageView>(R.id.ic_play)
        val progressBar = view.findViewById<ProgressBar>(R.id.progress)

        // Declared var because the download callback below replaces it, and the playback listener
        // reads the newest value.
        var audioFile = cache.mediaCacheFile(mediaUrl, "audio/amr")
        var downloadId = cache.downloadIdFromUrl(mediaUrl)
        val value = cache.getProgressValueForDownloadId(downloadId)
        // A negative progress value for the id is treated as no active download, so a new one can
        // start.
        if (value < 0) {
            downloadId = null
        }
        val hasFile = audioFile != null
        // Example: no cached file and no live download starts a download. A cached file, or a
        // download already running, starts nothing new.
        if (!hasFile && downloadId == null) {
            downloadId = cache.downloadMedia(this, session.homeServerConfig, mediaUrl, "audio/amr", null)
        }
        // When a download is tracked, its completion stores the new file and shows its duration.
        if (downloadId != null) {
            cache.addDownloadListener(
                downloadId,
                object : MXMediaDownloadListener() {
                    override fun onDownloadComplete(downloadId: String?) {
                        val mediaFile = cache.mediaCacheFile(mediaUrl, "audio/amr")
                        audioFile = mediaFile
                        showAudioDuration(mediaFile, durationTextView)
                    }
                }
            )
        }
        // hasFile was computed before any download, so this shows the duration right away only for
        // a file that was already cached.
        if (hasFile) {
            showAudioDuration(audioFile, durationTextView)
        }
        // Reads the current audio file when playback ends, so a file downloaded later is used too
        val listener = object : AudioPlayService.DefaultAudioPlayListenerImpl() {
            override fun onPlayComplete() {
                // When playback ends, the progress and play icon are reset, and the duration is
                // shown again from the file.
                progressBar.progress = 0
                showAudioDuration(audioFile, durationTextView)
                playButton.setImageResource(R.drawable.play_white)
            }

            override fun onPlayProgressUpdate(progress: Int, duration: Int, percent: Int) {
                progressBar.progress = progress
                // During playback the duration text is driven by the duration value the service
                // reports.
                durationTextView.text = MediaMetaDataUtils.formatDuration(duration.toLong())
            }

            override fun onPlayStart() {
                progressBar.progress = 0
                playButton.setImageResource(R.drawable.pause_white)
            }
        }
        // The click listener reads the cache itself on each tap instead of using the audioFile
        // captured here.
        playButton.setOnClickListener(
            AudioPlayClickListener(
                cache,
                mediaUrl,
                service,
                playButton,
                listener
            )
        )
    }

    /**
     * Toggles play and pause for one audio row. If the file is not cached yet, it waits for the
     * download to finish and then plays.
     */
    private class AudioPlayClickListener(
        private val cache: MXMediasCache,
        private val mediaUrl: String,
        private val service: AudioPlayService,
        private val playButton: ImageView,
        private val listener: AudioPlayService.DefaultAudioPlayListenerImpl
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Looked up on every tap, so a file that finished downloading after the row was built
            // is found.
            val audioFile = cache.mediaCacheFile(mediaUrl, "audio/amr")
            if (audioFile != null) {
                val filePath = audioFile.absolutePath
                // isPlaying(filePath) checks that this file is the service's current one.
                // isPlaying() then tells playing apart from paused.
                if (service.isPlaying(filePath)) {
                    if (service.isPlaying()) {
                        service.pause()
                        playButton.setImageResource(R.drawable.play_white)
                    } else {
                        service.resume()
                        playButton.setImageResource(R.drawable.pause_white)
                    }
                } else {
                    // Starting a new file relies on the listener's onPlayStart to switch the icon
                    // to pause.
                    service.playAudio(audioFile.absolutePath, listener)
                }
            } else {
                // Not cached yet: the file plays once the download keyed by this URL completes.
                cache.addDownloadListener(
                    cache.downloadIdFromUrl(mediaUrl),
                    object :
                        MXMediaDownloadListener() {
                        override fun onDownloadComplete(downloadId: String?) {
                            val downloadedFile = cache.mediaCacheFile(mediaUrl, "audio/amr")
                            service.playAudio(downloadedFile.absolutePath, listener)
                        }
                    }
                )
            }
        }
    }

    /**
     * Reads the length from the file on disk and formats it for display.
     */
    private fun showAudioDuration(audioFile: File, duration: TextView) {
        duration.text = MediaMetaDataUtils.formatDuration(MediaMetaDataUtils.getAudioFileDuration(audioFile.absolutePath))
    }

    /**
     * The URL is shown in a fixed blue colour, and its click handling comes from
     * replaceUrlClickBehavior.
     */
    private fun addLinkText(url: String) {
        val tv = layoutInflater.inflate(R.layout.fc_item_msg_text, container, false) as TextView
        tv.text = url
        tv.setTextColor(Color.parseColor("#517ECF"))
        tv.replaceUrlClickBehavior()
        container.addView(tv)
    }

    companion object Launcher {

        /**
         * Puts the same three extras that bindDetails and onOptionsItemSelected read. groupName
         * may be null, in which case no group name is shown.
         */
        fun start(context: Context, file: SpaceFile, groupName: String?, isGroup: Boolean) {
            context.startActivity(Intent(context, SpaceDetailActivity::class.java).apply {
                putExtra("EXTRA_DATA_OBJ", file)
                putExtra("EXTRA_GROUP_NAME", groupName)
                putExtra("EXTRA_IS_GROUP", isGroup)
            })
        }
    }
}
