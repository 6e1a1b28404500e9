/*
 * Provides the shared behaviour of a contact profile screen: showing the user's name and avatar,
 * sending a friend invitation, and an overflow bottom sheet for deleting the friend, forwarding
 * their card, filing a complaint or running plugin actions. The target user's id and name come
 * from intent extras, and the current session is taken when the activity is created, so both must
 * exist before any request is built. Network replies are handled on the main thread, are dropped
 * once the activity is destroyed, and are reported to the user with toasts. Subclasses provide the
 * avatar and send_message views that the helpers look up, and they implement showInviteLoading.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.api.ContactsApiProvider
import com.syvonix.finochat.model.contact.FriendDeleting
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.IPluginManager
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.utility.views.LoadingDialog
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.rest.model.message.BusinessCardInfo
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage
import retrofit2.HttpException

/**
 * Subscribe results are discarded here, which the lint suppression allows. Each subscribe chain in
 * this class is ended by lifecycle binding instead.
 */
@SuppressLint("CheckResult")
abstract class BaseFriendInfoActivity : BaseActivity() {
    companion object

    /**
     * Falls back to an empty string when the name extra is missing. NONE mode means these lazy
     * values must only be read from the main thread.
     */
    protected val mPeopleName: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("name") ?: ""
    }

    /**
     * Read from the userId extra. sendInvitation treats an empty value as having no one to invite.
     */
    protected val mUserId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("userId")
    }

    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "加载中")
    }

    /**
     * Sent as the second value of the forwarded card content. It stays empty unless a subclass
     * assigns it.
     */
    protected var remarkName = ""
    /**
     * Resolved with a non-null assertion while the activity object is constructed, so opening this
     * screen without a current session throws.
     */
    protected val session: MXSession = ServiceFactory.getInstance().sessionManager.currentSession!!

    protected fun bindDisplayName(textView: TextView) {
        // Shows the remark-aware name from RemarkManager rather than mPeopleName.
        textView.text = RemarkManager.globalDisplayName(mUserId)
    }

    /**
     * Logs every failure but shows a toast only for socket timeouts. Other errors are silent here,
     * so callers show their own message.
     */
    protected fun showNetworkError(throwable: Throwable) {
        Log.e("BaseInfoActivity", "networkException", throwable)
        if (throwable is SocketTimeoutException) {
            Toast.makeText(this, "服务连接超时", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Disables the send button and shows the shared loading dialog while sending; passing false
     * reverses both. The subclass layout must contain a send_message view.
     */
    protected fun setSending(sending: Boolean) {
        if (sending) {
            findViewById<TextView>(R.id.send_message).isEnabled = false
            loadingDialog.show()
        } else {
            findViewById<TextView>(R.id.send_message).isEnabled = true
            loadingDialog.dismiss()
        }
    }

    abstract fun showInviteLoading(loading: Boolean)

    protected fun initAvatar() {
        // Loads the avatar into the avatar view, then opens the full-size viewer on tap.
        // throttleFirst drops any further taps within one second of an accepted tap, and
        // bindToLifecycle ends the stream together with the activity.
        ImageLoaders.userAvatarLoader().loadByUserId(this, this.mUserId, findViewById(R.id.avatar))
        com.jakewharton.rxbinding2.view.RxView.clicks(findViewById<ImageView>(R.id.avatar))
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    openAvatarViewer()
                }
    }

    protected fun sendInvitation() {
        // Nothing is sent when no target user id was passed.
        if (mUserId.isEmpty()) {
            return
        }
        val userId = session.myUserId
        val secret = session.credentials.accessToken
        // The request carries the user's own id, the session access token, the target id and the
        // target's display name from the intent.
        val friendApplying = SendInvitation(userId, mUserId, secret, mPeopleName)

        // The response is handled on the main thread and is dropped if the activity is destroyed
        // first.
        RetrofitUtil.apiService()
                .addFriend(friendApplying)
                .throttleFirst(5, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showInviteLoading(false)
                    Toast.makeText(this, R.string.have_been_invited_as_friend, Toast.LENGTH_SHORT).show()
                }, {
                    showInviteLoading(true)
                    // HTTP errors show their status code; for example, a 403 reply gives a toast
                    // ending in 403. Anything else gets the generic message, and a timeout also
                    // gets the timeout toast through showNetworkError.
                    if (it is HttpException) {
                        Toast.makeText(this, "添加好友失败：${it.code()}", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(this, "添加好友失败，未知错误", Toast.LENGTH_LONG).show()
                    }
                    Log.e("BaseInfoActivity", "sendInvitation", it)
                    showNetworkError(it)
                })
    }

    private fun deleteFriend() {
        val service = ContactsApiProvider.getApi()
        service.deleteFriend(FriendDeleting(mUserId))
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .asyncIO()
                .subscribe({
                    // The response status code is checked directly, so non-2xx replies arrive here
                    // rather than in the error callback. For example, a 404 falls to the else
                    // branch and is shown in the toast.
                    when (it.code()) {
                        in 200..299 -> {
                            Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                            // Only a 2xx result notifies contact lists through RxBus and closes
                            // this screen.
                            RxBus.post(ContactsUIEvent(true))
                            finish()
                        }
                        429 -> {
                            Toast.makeText(this, "请求频次过高，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                        500 -> {
                            Toast.makeText(this, "服务器内部异常", Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                            Toast.makeText(this, "删除好友失败：${it.code()}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }, {
                    Log.e("BaseInfoActivity", "setFriendFunction", it)
                    // Only transport failures reach this callback. An unresolvable host points the
                    // user to their network, and all other failures get the generic message.
                    if (it is UnknownHostException) {
                        Toast.makeText(this, "删除好友失败，请检查网络", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "删除好友失败，未知异常", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    private fun openAvatarViewer() {
        // The size parameters are appended with &, so they extend a query string on the loader's
        // URL.
        val avatarUrl = ImageLoaders.userAvatarLoader().getUrl(mUserId) + "&width=500&height=500"
        val data = MediaViewerData("", "", avatarUrl, "", null, null, null, null, null, null,
                mUserId, null, null)
        MediaViewerActivity.start(this, data, 1, findViewById(R.id.avatar))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.fc_menu_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.more) {
            // Friendship is decided from the local friend table: a row for mUserId means the user
            // is a friend.
            val isFriend = !(DbService.getDaoSession().friendDao.load(mUserId) == null)
            com.kennyc.bottomsheet.BottomSheet.Builder(this).apply {
                // 插件菜单项 id 偏移 4，避开内置菜单项
                FinoChatClient.getInstance().pluginManager().personDetailOptionMenuItems?.forEach {
                    addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@BaseFriendInfoActivity, 4 + it.id, it.name, null))
                }
                // Built-in ids are 0 for cancel, 1 for delete, 2 for forward card and 3 for
                // complaint. Complaint needs its config flag and friendship. Forwarding needs
                // friendship or the profile being the user's own. Deleting needs its config flag
                // and friendship. Cancel is always added.
                if (ServiceFactory.getInstance().options.appConfig.chat.complaint && isFriend)
                    addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@BaseFriendInfoActivity, 3, "投诉", null))
                if (isFriend || isMe(mUserId))
                    addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@BaseFriendInfoActivity, 2, "转发名片", null))
                if (ServiceFactory.getInstance().options.appConfig.contact.deleteFriend && isFriend)
                    addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@BaseFriendInfoActivity, 1, "删除好友", null))
                addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@BaseFriendInfoActivity, 0, "取消", null))
                setListener(SimpleBottomSheetListener(null) { _, menuItem, _ ->
                    when (menuItem.itemId) {
                        1 -> {
                            // Deletion asks for confirmation first, and only the positive button
                            // calls deleteFriend. getButton works only after show(), which is why
                            // the red colour is set on the shown dialog.
                            alert(Appcompat, "确认删除好友？") {
                                negativeButton(R.string.cancel, NoOpDialogListener)
                                positiveButton(R.string.confirm) {
                                    it.dismiss()
                                    deleteFriend()
                                }
                            }.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"))
                        }
                        2 -> {
                            // 转发名片
                            val info = BusinessCardInfo()
                            // The card holds only the user id and name from the intent. It is
                            // serialized to JSON and handed to the forward manager that ARouter
                            // returns.
                            info.user_id = mUserId
                            info.user_name = mPeopleName
                            val message = BusinessCardMessage()
                            message.info = info
                            val content = ForwardContent(message.toJson(), remarkName)
                            // 进入选择页

                            ARouter.getInstance().navigation(IForwardManager::class.java)
                                    .sendForward(this@BaseFriendInfoActivity, content)
                        }
                        3 -> {
                            // 投诉
                            val baseUrl = ServiceFactory.getInstance().options.apiURLTrimmed
                            // The report page is a hash route on the API host. The reporter is the
                            // user's own id and the reported user is mUserId, while id, name and
                            // type are sent empty.
                            val url = baseUrl + String.format(
                                    "/complaint/report/h5/#/report?" +
                                            "userId=%s" +
                                            "&reportedUserId=%s" +
                                            "&id=%s" +
                                            "&name=%s" +
                                            "&type=%s",
                                    ServiceFactory.getInstance().sessionManager.currentSession?.myUserId, mUserId, "", "", "")
                            WebViewActivity.start(this@BaseFriendInfoActivity, url)
                        }
                        else -> {
                            // Plugins receive the profile's user id in this map.
                            val map = mutableMapOf<String, String>().apply {
                                put("userId", mUserId)
                            }
                            // Subtracts the offset of 4 added when the item was built, so the
                            // plugin gets back its own id: a plugin item with id 2 is shown as 6
                            // and reported as 2.
                            FinoChatClient.getInstance().pluginManager().personDetailOptionMenuSelectListener?.onMenuSelect(this@BaseFriendInfoActivity, IPluginManager.MenuItem(menuItem.itemId - 4, menuItem.title.toString(), 0), map)
                        }
                    }
                })
                show()
            }

        }
        // The superclass result is returned even when the more item was handled here.
        return super.onOptionsItemSelected(item)
    }
}
