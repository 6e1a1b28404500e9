/*
 * Base screen for user profiles: the companion `start` checks the user ID and picks a bot or
 * person profile screen, passing `userId`, `name` and related extras that the instance getters
 * read back. An instance loads the avatar, which opens a 500x500 viewer when tapped. It sends a
 * friend invitation and reports the outcome through the subclass's `setInvitationPending`. When
 * the app config allows deletion and the user is stored locally as a friend, it adds a delete menu
 * item. That item leads through a popup and a confirm dialog to `deleteFriend`, which on a 2xx
 * reply clears the cached contact, posts `ContactsUIEvent` and closes the screen. Network
 * callbacks are bound to the DESTROY lifecycle event so they stop once the activity is destroyed.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.model.contact.FriendDeleting
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.ContactsCache
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.utility.views.LoadingDialog
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding2.view.RxView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import retrofit2.HttpException

@SuppressLint("CheckResult")
abstract class BaseInfoActivity : BaseActivity() {

    companion object {

        /**
         * 打开用户资料页：机器人打开 BotInfoActivity，其他用户打开 FriendInfoActivityNew。
         */
        fun start(
            context: Context,
            userId: String?, name: String?,
            state: Long = -1,
            peopleNameFirst: Boolean = false,
            roomId: String? = null,
            botAppId: String? = null
        ) {
            // A null or blank ID shows a toast and opens nothing; after this check `userId` is
            // smart-cast to non-null.
            if (userId.isNullOrBlank()) {
                Toast.makeText(context, "此用户ID为空", Toast.LENGTH_SHORT).show()
                return
            }
            // 未传名称时取用户ID中 "@" 与 ":" 之间的部分
            var displayName = if (TextUtils.isEmpty(name)) {
                // For "@alice:server" this gives "alice"; with no "@" or ":" the corresponding
                // `substring` call keeps the whole string.
                userId.substringAfter("@").substringBefore(":")
            } else {
                // `name` is non-empty on this branch, so `?: ""` only satisfies the nullable type.
                name ?: ""
            }
            if (isBot(userId)) {
                startBot(context, userId, displayName, botAppId)
            } else {
                // The default `state` of -1 is forwarded unchanged when the caller omits it.
                startPerson(context, userId, displayName, state, peopleNameFirst, roomId)
            }
        }

        private fun startPerson(
            context: Context,
            userId: String,
            name: String,
            state: Long,
            peopleNameFirst: Boolean,
            roomId: String?
        ) {
            // These extra keys must match the ones read by the `userId` and `intentName` getters
            // and by subclasses.
            context.startActivity(
                Intent(context, FriendInfoActivityNew::class.java)
                    .putExtra("userId", userId)
                    .putExtra("name", name)
                    .putExtra("PEOPLE_NAME_FIRST", peopleNameFirst)
                    .putExtra("roomId", roomId)
                    .putExtra("state", state)
            )
        }

        private fun startBot(context: Context, userId: String, name: String, botAppId: String?) {
            // `botAppId` is read back by `sendInvitation` when the profile belongs to a bot.
            context.startActivity(
                Intent(context, BotInfoActivity::class.java).putExtra("userId", userId)
                    .putExtra("name", name).putExtra("botAppId", botAppId)
            )
        }
    }

    /**
     * The dialog is created on first access of `loadingDialog`; NONE mode adds no locking around
     * that creation.
     */
    private val loadingDialogDelegate = lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "加载中")
    }

    protected val loadingDialog by loadingDialogDelegate

    protected var remark: String = ""

    protected fun showDisplayName(textView: TextView) {
        // The displayed name comes from `RemarkManager`, given both the user ID and the name from
        // the launching intent.
        textView.text = RemarkManager.globalDisplayName(userId, intentName)
    }

    /**
     * `!!` throws if the activity was launched without a `userId` extra; `start` always supplies a
     * non-blank one.
     */
    protected val userId: String
        get() = intent.getStringExtra("userId")!!

    protected val intentName: String
        get() = intent.getStringExtra("name") ?: ""

    protected fun loadAvatar() {
        val avatarLoader = ImageLoaders.userAvatarLoader()
        avatarLoader.loadByUserId(this, userId, findViewById<ImageView>(R.id.avatar))
        // `throttleFirst` ignores further taps within one second of a handled tap, so the viewer
        // opens only once per burst of taps.
        RxView.clicks(findViewById<ImageView>(R.id.avatar))
            .compose(bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                showAvatar()
            }
    }

    private fun showAvatar() {
        val avatarLoader = ImageLoaders.userAvatarLoader()
        // The size parameters are appended with "&", so they attach to the query string of the URL
        // the loader returns.
        val url = "${avatarLoader.getUrl(userId)}&width=500&height=500"
        val item = MediaViewerData(
            "",
            "",
            url,
            "", null, null, null, null, null, null,
            userId, null, null
        )
        MediaViewerActivity.start(this, item, 1, findViewById<ImageView>(R.id.avatar))
    }

    protected fun sendInvitation() {
        if (userId.isEmpty()) {
            return
        }

        // Both session lookups throw if no session is active.
        val token: String? = ServiceFactory.getInstance().sessionManager
            .currentSession!!.credentials.accessToken
        val myUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        val invitation = SendInvitation(myUserId, userId, token, intentName)
        if (isBot(userId)) {
            // For bots, the app ID passed to `start` is added to the invitation.
            invitation.appId = intent.getStringExtra("botAppId")
        }
        // `bindUntilEvent(DESTROY)` drops the result if the screen is destroyed before the request
        // finishes, so no toast reaches a dead activity.
        RetrofitUtil.apiService().addFriend(invitation)
            .throttleFirst(5, TimeUnit.SECONDS)
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success passes false and failure passes true; the subclass decides what each
                // value shows.
                setInvitationPending(false)
                Toast.makeText(this, R.string.have_been_invited_as_friend, Toast.LENGTH_SHORT).show()
            }, {
                setInvitationPending(true)
                val errorMsg = if (it is HttpException) {
                    "添加好友失败：${it.code()}"
                } else {
                    "添加好友失败，未知错误"
                }
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()

                Log.e("BaseInfoActivity", "sendInvitation", it)

                // `showNetworkError` logs the error a second time and adds a timeout toast when it
                // applies.
                showNetworkError(it)
            })
    }

    protected fun showNetworkError(it: Throwable) {
        Log.e("BaseInfoActivity", "networkException", it)
        // Only `SocketTimeoutException` gets an extra toast; any other error is just logged.
        when (it) {
            is SocketTimeoutException -> Toast.makeText(
                this,
                "服务连接超时",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    abstract fun setInvitationPending(invitationPending: Boolean)

    /**
     * The popup is built on the first delete tap; its callback refers to `mPopupWindow`, which is
     * initialized by the time an item is chosen.
     */
    private val popupWindowDelegate = lazy(LazyThreadSafetyMode.NONE) {
        val isBot = isBot(userId)
        SimplePopupWindow(this, isBot) { itemId ->
            mPopupWindow.dismiss()
            when (itemId) {
                R.id.delete -> {
                    var message = if (isBot) {
                        "确认删除机器人？"
                    } else {
                        "确认删除好友？"
                    }
                    // Deletion runs only from the positive button; cancelling just closes the
                    // dialog.
                    alert(Appcompat, message) {
                        negativeButton(R.string.cancel) { }
                        positiveButton(R.string.confirm) { dialog ->
                            dialog.dismiss()
                            deleteFriend()
                        }
                    }.show()
                }
            }

        }
    }

    private val mPopupWindow: SimplePopupWindow by popupWindowDelegate

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The single emission passes only when the config allows friend deletion; the database
        // lookup then maps a missing friend to `NULL_FRIEND`, which is filtered out, so strangers
        // never get the menu.
        Observable.just(0)
            .filter { ServiceFactory.getInstance().options.appConfig.contact.deleteFriend }
            .flatMap {
                Observable.fromCallable {
                    DbService.daoSession.friendDao.load(userId)
                        ?: Friend.NULL_FRIEND
                }
            }
            .filter { it != Friend.NULL_FRIEND }
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .asyncIO()
            .subscribe {
                // The menu is inflated from a callback that can run after `onCreateOptionsMenu`
                // has already returned, so the delete item may appear late.
                menuInflater.inflate(R.menu.menu_friend_delete, menu)
                menu.findItem(R.id.delete)?.let { item ->
                    item.actionView?.let {
                        // Clicks on a custom action view do not reach `onOptionsItemSelected` on
                        // their own, so they are forwarded to it here, throttled to one per
                        // second.
                        RxView.clicks(it)
                            .bindToLifecycle(this)
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe {
                                onOptionsItemSelected(item)
                            }
                    }
                }
            }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The popup is anchored to the bottom of the `activity_hook` layout.
            R.id.delete -> mPopupWindow.showAtLocation(
                findViewById<LinearLayout>(R.id.activity_hook),
                Gravity.BOTTOM,
                0,
                0
            )
        }
        return super.onOptionsItemSelected(item)
    }

    private fun deleteFriend() {
        ContactsApiProvider
            .getApi()
            .deleteFriend(FriendDeleting(userId))
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .asyncIO()
            .subscribe({ response ->
                val code = response.code()
                // Any status outside 200 to 299 shows a toast and stops: 429 gives the rate-limit
                // message, 500 the server-error message, and 404 would show "删除好友失败：404".
                if (code !in (200..299)) {
                    val toast = when (code) {
                        429 -> Toast.makeText(this, "请求频次过高，请稍后再试", Toast.LENGTH_SHORT)
                        500 -> Toast.makeText(this, "服务器内部异常", Toast.LENGTH_SHORT)
                        else -> Toast.makeText(this, "删除好友失败：${response.code()}", Toast.LENGTH_SHORT)
                    }
                    toast.show()
                    return@subscribe
                }
                val toast = Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT)
                toast.show()
                // Local state is updated only after the server confirms: the cached contact is
                // removed and listeners are told through `RxBus` to refresh before the screen
                // closes.
                ContactsCache.delete(userId)
                RxBus.post(ContactsUIEvent(true))
                finish()
            }, {
                Log.e("BaseInfoActivity", "setFriendFunction", it)
                // A DNS failure (`UnknownHostException`) asks the user to check the network; every
                // other error gets the generic message.
                val errorMsg = when (it) {
                    is UnknownHostException -> "删除好友失败，请检查网络"
                    else -> "删除好友失败，未知异常"
                }
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            })
    }
}
