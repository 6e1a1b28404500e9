/*
 * Shows a file from a chat or net-disk space inside the app, gated by a security check. onCreate
 * either asks the net-disk API for the file's security wall through checkSecurity or goes straight
 * to downloadAndShow. The wall's outcome leads to an error state, a password prompt or a download,
 * and the finished download is handed to a TbsReaderFragment in the viewer frame. hideStatusViews,
 * showProgress, showErrorState and showPasswordInput all switch the same set of views, each first
 * hiding the others. The securityWall and loaded fields, set along that path, later decide what
 * the bottom-sheet menu offers and whether forwarding, favoriting or opening elsewhere is allowed.
 */
package com.syvonix.finochatmessage.chat.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.components.content.onScreenShot
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.space.Operation
import com.syvonix.finochat.model.space.SecurityWall
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.TbsReaderFragment
import com.syvonix.finochat.repository.matrix.MatrixException
import com.syvonix.finochat.repository.matrix.downloadMediaWithProgress
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.rest.baseNetDiskApi
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochat.utils.WatermarkUtil
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.listener.FavoriteOption
import com.syvonix.finochatmessage.chat.listener.ForwardOption
import com.syvonix.finochatmessage.chat.listener.MediaViewOption
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.WatermarkView
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import retrofit2.HttpException
import java.net.HttpURLConnection

/**
 * Registered under this ARouter path, so callers reach it by path and pass the intent extras read
 * below.
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/finoroom/securityViewerActivity")
class SecurityViewerActivity : BaseActivity() {

    /**
     * Read lazily from the launch intent; the cast fails if the "extra" parcelable is missing or
     * of another type, so every caller must supply it.
     */
    private val mediaViewerData by lazy { intent.getParcelableExtra<Parcelable>("extra") as MediaViewerData }
    private val roomId by lazy { intent.getStringExtra("roomId") }
    /**
     * Non-null only when a space file is passed; the forward action then opens the space forward
     * screen instead of the chat forward helper.
     */
    private val file by lazy { intent.getParcelableExtra<SpaceFile>("file") }
    private val isWaterMark by lazy { intent.getBooleanExtra("isWaterMark", false) }
    /**
     * Defaults to true, so a launch without this flag goes through checkSecurity before any
     * download.
     */
    private val isSecurity by lazy { intent.getBooleanExtra("isSecurity", true) }
    /**
     * When false, no More item is inflated, so the bottom-sheet menu cannot be opened.
     */
    private val isShowMenu by lazy { intent.getBooleanExtra("isShowMenu", true) }
    /**
     * Parsed from the message JSON in mediaViewerData.content; only info.size is used, with 0 as
     * the fallback when parsing yields null.
     */
    private val fileMessage by lazy { JsonUtils.toClass(mediaViewerData.content, FileMessage::class.java) }

    /**
     * Null until checkSecurity succeeds with a wall, and stays null on a 404 or when isSecurity is
     * false; a non-null wall turns on the watermark, turns off openOther, and its own flags gate
     * forward and favorite.
     */
    private var securityWall: SecurityWall? = null
    /**
     * Set once a download starts; until then the menu press is ignored and the reload button
     * re-runs checkSecurity instead of downloading.
     */
    private var loaded = false

    /**
     * Each state pairs an error string resource with the drawable shown above it; showErrorState
     * tells them apart by Pair equality, so networkErrorState must stay distinct from the others.
     */
    companion object {
        private val networkErrorState = R.string.network_error to R.drawable.ic_nowifi
        private val noPermissionState = R.string.no_permission to R.drawable.ic_nopass
        private val fileOverdueState = R.string.file_overdue to R.drawable.ic_overtime
        private val errorDeleteState = R.string.error_delete to R.drawable.ic_nopass
    }

    @SuppressLint("CheckResult")
    private fun downloadAndShow(password: String?) {
        // Marked loaded before the download, so a reload or menu press made during the download
        // takes the download path.
        loaded = true
        hideStatusViews()
        findViewById<FrameLayout>(R.id.viewer).visibility = View.VISIBLE
        // Requires a logged-in session; the !! throws otherwise.
        val currentSession = ServiceFactory.getInstance().sessionManager.currentSession!!
        // The stream is bound with rxlifecycle, so it is disposed at the matching lifecycle event
        // and its callbacks stop once the activity goes away.
        currentSession.mediasCache.downloadMediaWithProgress(
                        mediaViewerData.url,
                        mediaViewerData.mimeType,
                        password,
                        mediaViewerData.encryptedFileInfo
                ).bindToLifecycle(
                this
        )
                .subscribe({ progressResult ->
                    val progress = progressResult.progress
                    // showProgress hides the viewer on each update, so the viewer only becomes
                    // visible again in the completion branch below.
                    if (progressResult.isComplete) {
                        showProgress(false, progress)
                    } else {
                        showProgress(true, progress)
                    }
                    if (progressResult.isComplete) {
                        val file = progressResult.data!!
                        hideStatusViews()
                        findViewById<FrameLayout>(R.id.viewer).visibility = View.VISIBLE
                        // The watermark needs the app-wide switch plus either a security wall or
                        // the isWaterMark extra; for example switch on, wall present, extra false
                        // still shows it.
                        if (ServiceFactory.getInstance().options.appConfig.watermark.watermark
                                && (securityWall != null || isWaterMark)) {
                            val watermark = findViewById<WatermarkView>(R.id.watermark)
                            val username =
                                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname

                            watermark.setWatermark(WatermarkUtil.watermarkUsername(username))
                            watermark.setDescription(WatermarkUtil.watermarkCompanyName())
                            // ARGB value whose low 0x26 alpha byte keeps the watermark text faint
                            // over the document.
                            watermark.setTextColor(0x26777777)
                            watermark.visibility = View.VISIBLE
                        }
                        val roomId = roomId
                        val room = roomId?.let {
                            ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(
                                    it
                            )
                        }
                        // A missing roomId or unknown room counts as unencrypted and not secret.
                        val e2e = room?.isEncrypted ?: false
                        val isSecretary = room?.state?.is_secret ?: false
                        // Here a null enable_forward counts as allowed, so forwarding is refused
                        // only for encrypted rooms or secret rooms with enable_forward false; for
                        // example a secret room with enable_forward null gives forward true.
                        val forward = !e2e
                                && (room?.state?.enable_forward != false || !isSecretary)
                        val favorite = !e2e
                                && (room?.state?.enable_favorite != false || !isSecretary)
                        // Opening in another app needs both forward and favorite and no security
                        // wall, and is passed to the reader fragment.
                        val openOther = forward && favorite && securityWall == null
                        // A fresh reader replaces whatever is in the viewer each time a download
                        // completes, including a repeated download after a configuration change.
                        val fragment = TbsReaderFragment()
                        fragment.arguments = TbsReaderFragment.args(
                                file.absolutePath, mediaViewerData.mimeType,
                                mediaViewerData.name, mediaViewerData.url, password,
                                openOther, e2e, isSecretary, fileMessage?.info?.size ?: 0
                        )
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.viewer, fragment)
                                .commit()
                    }
                }, { t ->
                    Log.e("SecurityViewerActivity", "showFile:", t)
                    // Only a MatrixException whose JSON body has a numeric code is inspected; any
                    // other throwable yields a null code and the network state with a reload
                    // button.
                    val exception = t as? MatrixException
                    val code = exception?.jsonElement?.asJsonObject?.get("code")?.asInt
                    val state = when {
                        code == null -> {
                            networkErrorState
                        }
                        // A 400 or 410 shows the deleted-file state without reload; for example a
                        // 403 falls through to the network state.
                        code == HttpURLConnection.HTTP_BAD_REQUEST ||
                                code == HttpURLConnection.HTTP_GONE -> {
                            errorDeleteState
                        }
                        else -> {
                            networkErrorState
                        }
                    }
                    showErrorState(state)
                })
    }

    /**
     * The network state shows file info and a reload button; every other state shows only its
     * message with its icon.
     */
    private fun showErrorState(state: Pair<Int, Int>) {
        hideStatusViews()
        if (state == networkErrorState) {
            showFileInfo()
            findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            findViewById<TextView>(R.id.reload).visibility = View.VISIBLE
            findViewById<TextView>(R.id.reload).setOnClickListener {
                // Before any download has started a reload re-runs the security check, otherwise
                // it downloads again with a null password.
                if (isSecurity && !loaded) {
                    showProgress(true, 0)
                    checkSecurity()
                } else {
                    downloadAndShow(null)
                }
            }
        } else {
            findViewById<TextView>(R.id.errorMsg).visibility = View.VISIBLE
            findViewById<TextView>(R.id.errorMsg).setText(state.first)
            findViewById<TextView>(R.id.errorMsg).setCompoundDrawablesWithIntrinsicBounds(
                    0, state.second, 0, 0
            )
        }
    }

    /**
     * Always re-shows the file info and hides the reload button and the other states; visible
     * false is used at download completion to drop the bar.
     */
    private fun showProgress(visible: Boolean, progress: Int) {
        hideStatusViews()
        showFileInfo()
        findViewById<ProgressBar>(R.id.progress).visibility =
                if (visible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.reload).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress).progress = progress
    }

    @SuppressLint("CheckResult")
    private fun checkSecurity() {
        // Fetches the wall for the media url; the subscription is disposed on DESTROY.
        baseNetDiskApi.getSecurityWall(mediaViewerData.url)
                .asyncIO()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe({ result ->
                    securityWall = result.securityWall
                    // The owner arrives on the result beside the wall and is copied onto the wall
                    // object.
                    securityWall?.owner = result.owner
                    // Checks run in order: readable range, then expiry, then password; with no
                    // wall every comparison is false and the file downloads with a null password.
                    if (securityWall?.isInReadableRange() == false) {
                        showErrorState(noPermissionState)
                    } else if (securityWall?.isOverDue() == true) {
                        showErrorState(fileOverdueState)
                    } else if (securityWall?.isNeedCheckPassword() == true) {
                        showPasswordInput()
                    } else {
                        downloadAndShow(result.securityWall?.password)
                    }
                }, { t ->
                    Log.e("SecurityViewerActivity", "checkSecurity:", t)
                    // Only a Retrofit HttpException carries a code: 410 means deleted, 404 is
                    // treated as having no wall and downloads directly, anything else shows the
                    // network state.
                    val code = (t as? HttpException)?.code()
                    val state = when (code) {
                        HttpURLConnection.HTTP_GONE -> {
                            errorDeleteState
                        }
                        HttpURLConnection.HTTP_NOT_FOUND -> {
                            downloadAndShow(null)
                            // Leaves the error lambda so showErrorState is not called after the
                            // download has started.
                            return@subscribe
                        }
                        else -> {
                            networkErrorState
                        }
                    }
                    showErrorState(state)
                })
    }

    /**
     * Hides every state container, the viewer included; callers then show the one they want.
     */
    private fun hideStatusViews() {
        findViewById<FrameLayout>(R.id.viewer).visibility = View.GONE
        findViewById<TextView>(R.id.errorMsg).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_status).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llPassword).visibility = View.GONE
    }

    private fun showOptionsMenu() {
        // A menu press before any download has started does nothing.
        if (!loaded) {
            return
        }

        val roomId = roomId
        val room = roomId?.let {
            ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.store?.getRoom(
                    it
            )
        }
        val e2e = room?.isEncrypted ?: false
        val isSecretary = room?.state?.is_secret ?: false
        // Here a null enable_forward or enable_favorite counts as false, so the flag then rests on
        // the room not being secret; for example a secret room with enable_forward null gives
        // forward false here.
        val forward = !e2e && (room?.state?.enable_forward ?: false || !isSecretary)
        val favorite = !e2e && (room?.state?.enable_favorite ?: false || !isSecretary)
        val openOther = forward && favorite && securityWall == null
        // Each entry pairs a label resource with its action; list order becomes both the menu
        // order and the item ids.
        val items = arrayListOf<Pair<Int, () -> Any?>>()

        // Forward is listed when the app config allows it and there is either a space file or
        // message content to send.
        if (ServiceFactory.getInstance()
                        .options.appConfig.chat.forward &&
                (file != null || mediaViewerData.content.isNotEmpty())) {
            items += R.string.forward to {
                if (forward) {
                    // A null wall counts as forwardable; only a wall that denies it shows the
                    // toast.
                    if (securityWall?.isForwardable() != false) {
                        val isGroup = intent.getBooleanExtra("isGroup", false)
                        if (file != null) {
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finonetdisk/spaceForwardActivity").apply {
                                withParcelable("file", file)
                                withBoolean("isGroup", isGroup)
                            }.navigation(this@SecurityViewerActivity)
                        } else {
                            ForwardOption.helper.forward(this@SecurityViewerActivity, mediaViewerData.content, roomId)
                        }
                    } else {
                        Toast.makeText(
                                this@SecurityViewerActivity,
                                SecurityWallReplace.replace("此文件是保密墙文件，已设置禁止转发"),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // The tip depends only on whether the room is secret.
                    val tip = if (isSecretary) {
                        "此群是保密群，已设置禁止转发"
                    } else {
                        "此文件是保密墙文件，已设置禁止转发"
                    }
                    Toast.makeText(
                            this@SecurityViewerActivity, SecurityWallReplace.replace(tip),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Favorite is listed only when the config allows it and the message content is non-empty.
        if (ServiceFactory.getInstance()
                        .options.appConfig.chat.favorite &&
                mediaViewerData.content.isNotEmpty()) {
            items += R.string.favorite to {
                if (favorite) {
                    if (securityWall?.isFavoriteable() != false) {
                        val dataHandler = ServiceFactory.getInstance()
                                .sessionManager
                                .currentSession!!
                                .dataHandler
                        val event = dataHandler.store.getEvent(mediaViewerData.eventId, this.roomId)
                        val msgType = mediaViewerData.msgType
                        val content = mediaViewerData.content
                        val url = mediaViewerData.url
                        // The sender falls back from the stored event to the space file owner,
                        // then to the user id in mediaViewerData.
                        val userId = event?.sender ?: file?.owner ?: mediaViewerData.userId
                        // The last argument is always true here, because this branch is only
                        // reached when that same check passed.
                        FavoriteOption.Companion.addFavorite(
                                this, msgType, content, url, userId, roomId, securityWall?.isFavoriteable() != false
                        )
                    } else {
                        Toast.makeText(
                                this,
                                SecurityWallReplace.replace("此文件是保密墙文件，已设置禁止收藏"),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                } else if (e2e) {
                    Toast.makeText(
                            this,
                            R.string.fc_e2ee_room_forbid_favorite,
                            Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val tip = if (isSecretary) {
                        "此群是保密群，已设置禁止收藏"
                    } else {
                        "此文件是保密墙文件，已设置禁止收藏"
                    }
                    Toast.makeText(
                            this, SecurityWallReplace.replace(tip),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Images get no open-by-other entry.
        if (mediaViewerData.msgType != Message.MSGTYPE_IMAGE) {
            items += R.string.open_by_other to {
                if (openOther) {
                    MediaViewOption.helper.openMedia(this@SecurityViewerActivity, mediaViewerData)
                } else if (e2e) {
                    Toast.makeText(
                            this@SecurityViewerActivity,
                            R.string.fc_e2ee_room_file_not_allowed_to_open_by_other_apps,
                            Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val tip = if (isSecretary) {
                        "此群是保密群，不能使用其他程序打开"
                    } else {
                        "此文件是保密墙文件，不能使用其他程序打开"
                    }
                    Toast.makeText(
                            this@SecurityViewerActivity, SecurityWallReplace.replace(tip),
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Cancel is appended last with an empty action, so choosing it only closes the sheet.
        items += R.string.cancel to {}

        com.kennyc.bottomsheet.BottomSheet.Builder(this).apply {
            setMenuItems(items.mapIndexed { i, it ->
                com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                        this@SecurityViewerActivity, i, getString(
                        it.first
                ), null
                )
            })
            // Each menu item's id is its index in items
            setListener(SimpleBottomSheetListener(null, { _, item, _ ->
                items[item.itemId].second()
            }))
        }.show()
    }

    /**
     * Replaces all other states with the password form and puts focus in the field.
     */
    private fun showPasswordInput() {
        hideStatusViews()
        findViewById<LinearLayout>(R.id.llPassword).visibility = View.VISIBLE
        findViewById<EditText>(R.id.etPassword).requestFocus()
        // Showing the keyboard is posted to the field's queue so it runs after the focus request
        // above.
        findViewById<EditText>(R.id.etPassword).post {
            showSoftInput(findViewById(R.id.etPassword))
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // The typed text is compared locally with the wall's password, and on a match that
            // same text is passed on to the download.
            if (findViewById<EditText>(R.id.etPassword).text.toString() == securityWall?.password) {
                hideSoftInput()
                downloadAndShow(findViewById<EditText>(R.id.etPassword).text.toString())
            } else {
                findViewById<TextView>(R.id.tvPasswordError).visibility = View.VISIBLE
                // On a mismatch the text is selected for retyping and the field shakes: 20 px each
                // way, 100 ms per pass, 3 reversing repeats for 4 passes, about 400 ms.
                findViewById<EditText>(R.id.etPassword).setSelection(0, findViewById<EditText>(R.id.etPassword).length())
                val animation = TranslateAnimation(-20F, 20F, 0F, 0F).apply {
                    duration = 100
                    repeatMode = Animation.REVERSE
                    repeatCount = 3
                }
                findViewById<EditText>(R.id.etPassword).startAnimation(animation)
            }
        }
    }

    /**
     * The icon comes from the name's extension, or an empty extension when the name is null; the
     * size comes from fileMessage, 0 when unknown, after a fixed label.
     */
    @SuppressLint("SetTextI18n")
    private fun showFileInfo() {
        findViewById<LinearLayout>(R.id.ll_status).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.file_icon).setImageResource(
            FileIcon.getFileIcon(mediaViewerData.name?.getFileExt()
                    ?: ""))
        findViewById<TextView>(R.id.file_name).text = mediaViewerData.name
        findViewById<TextView>(R.id.file_size).text = "文件大小:${
            (fileMessage?.info?.size ?: 0L).formatFileSize()
        }"
    }

    /**
     * Starts the download again with a null password whenever the configuration changes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        downloadAndShow(null)
        Log.i("haha", "onConfigurationChanged -> ${newConfig.orientation}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fc_activity_security_viewer)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        title = mediaViewerData.name
        // Orientation is left to the device, so rotation can lead to onConfigurationChanged.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Security launches show the progress bar at 0 while the wall is fetched; other launches
        // download at once.
        if (isSecurity) {
            showProgress(true, 0)
            checkSecurity()
        } else {
            loaded = true
            downloadAndShow(null)
        }
        // Each screenshot reported by onScreenShot sends a SCREENSHOT trace for this room and url.
        this.onScreenShot { _, _ ->
            NetdiskService.INSTANCE.reportTrace(
                    this.roomId, Operation.SCREENSHOT, mediaViewerData.url, null
            )
        }

        // One VIEW trace is sent per creation, after the download or check has been started.
        NetdiskService.INSTANCE.reportTrace(this.roomId, Operation.VIEW, mediaViewerData.url, null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The superclass result is returned whether or not the More menu is inflated.
        if (isShowMenu) {
            menuInflater.inflate(R.menu.fc_menu_more, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // The VIEWDONE trace pairs with the VIEW trace sent in onCreate and is sent before
        // super.onDestroy runs.
        NetdiskService.INSTANCE.reportTrace(roomId, Operation.VIEWDONE, mediaViewerData.url, null)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the More item is handled here; any other item goes to the superclass.
        return if (item.itemId == R.id.more) {
            showOptionsMenu()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
