/*
 * Renders one contact search result row and, on tap, opens a chat with that contact. bind
 * highlights the nickname, loads the avatar and shows the matched tags through bindTags and
 * KeywordHighlighter. A tap on the user's own entry opens the friend-info screen. For anyone else,
 * the local Friend table is queried off the calling thread: a stored friend's room opens directly,
 * and otherwise sendInvitationAndEnter2 requests a room from the server, waits until it can be
 * entered and then opens it. The loading dialog is shown for the invitation and hidden on success
 * or failure.
 */
package com.syvonix.finochat.finosearch.adapter.holder

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finosearch.R
import com.syvonix.finochat.finosearch.model.BaseSearchResult
import com.syvonix.finochat.finosearch.model.TagSearchResult
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.db.Friend
import com.syvonix.finochat.model.db.FriendDao
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.ContactsCache
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.LoadingDialog
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ContactsResultHolder(itemView: View) : SearchResultViewHolder(itemView) {

    private val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val usernameView: TextView = itemView.findViewById(R.id.tv_title)
    private val tagsView: TextView = itemView.findViewById(R.id.tv_description)
    /**
     * Built on the first setLoading call; mode NONE does no locking, so the first access is
     * expected from a single thread.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(itemView.context, "加载中")
    }

    @SuppressLint("CheckResult")
    private fun sendInvitationAndEnter2(
        context: Context,
        userId: String,
        title: String,
        onRoomEntered: (String) -> Unit
    ) {
        // The session lookups below use !!, so a signed-out state throws here, and the context
        // cast further down requires a BaseActivity.
        setLoading(true)
        val token = ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.accessToken
        val myUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        val invitation = SendInvitation(myUserId, userId, token, title)
        var roomIdSub: Disposable? = null
        // The request is cut off when the activity is destroyed, and throttleFirst drops any
        // further emission within 5 seconds of the first one.
        val roomIdReq = RetrofitUtil.apiService().addFriend(invitation)
            .bindUntilEvent(context as BaseActivity, ActivityEvent.DESTROY)
            .throttleFirst(5, TimeUnit.SECONDS)
        roomIdReq.asyncIO().subscribe(
            { roomId ->
                Log.i(
                    "ContactsResultHolder",
                    "sendInvitationAndEnter() - RoomId from server: ${roomId.roomId}"
                )
                // The server's room id is cached for this user before polling, and a
                // ContactsUIEvent(true) is posted to RxBus subscribers.
                ContactsCache.put(userId, roomId.roomId)
                RxBus.post(ContactsUIEvent(true))
                // 轮询直到房间可进入
                val timer = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .filter(RoomEnterFilter(roomId))
                // Ticks arrive every 100 ms but pass only once RoomEnterFilter says the room can
                // be entered; disposing on that first passing tick stops polling, so onRoomEntered
                // runs once.
                roomIdSub = timer.bindUntilEvent(context, ActivityEvent.DESTROY).asyncIO().subscribe(
                    {
                        roomIdSub?.dispose()
                        setLoading(false)
                        onRoomEntered(roomId.roomId)
                    },
                    { e ->
                        roomIdSub?.dispose()
                        // A polling error only logs and hides the dialog; onRoomEntered is not
                        // called.
                        val message = e.localizedMessage
                        Log.e("ContactsResultHolder", message)
                        setLoading(false)
                    }
                )
            },
            {
                // If the addFriend request fails, the toast is the only feedback and no room is
                // opened.
                Toast.makeText(
                    context,
                    R.string.invited_friend_failed,
                    Toast.LENGTH_LONG
                ).show()
                setLoading(false)
            }
        )
    }

    /**
     * Shows only the first matched tag highlighted behind the prefix, then appends the others
     * unhighlighted, separated by "、". With matchTag ["abc","def","ghi"] and key "b", this gives
     * prefix+"abc" with "b" colored, followed by "、def、ghi".
     */
    private fun bindTags(result: TagSearchResult, keyText: String) {
        // 匹配到的 tag, 优先展示
        val matchTag: ArrayList<String>? = result.matchTag
        val displayTag: String? = matchTag?.first()
        val builder = StringBuilder()
        if (displayTag == null) {
            // 不展示 tag
            tagsView.text = ""
        } else {
            tagsView.text = KeywordHighlighter.highlight(itemView.context, displayTag, keyText, "标签: ")
            val nextTag = matchTag!!.size
            if (nextTag > 1) {
                for (i in 1 until matchTag.size) {
                    val nextTag = matchTag[i]
                    builder.append("、" + nextTag)
                }
                tagsView.append(builder)
            }
        }
    }

    /**
     * Opens the room screen through the ARouter route with a null callId; FLAG_ACTIVITY_CLEAR_TOP
     * reuses an existing instance lower in the stack instead of stacking another.
     */
    private fun openRoomActivity(roomId: String) {
        val activity = ARouter.getInstance().build("/finoroom/roomActivity")
        activity.withString("roomId", roomId)
        activity.withString("callId", null as String?)
        activity.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.navigation(itemView.context)
    }

    private fun setLoading(show: Boolean) {
        if (show) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }

    /**
     * Expects a TagSearchResult; any other subtype fails the cast.
     */
    override fun bind(searchResult: BaseSearchResult, position: Int) {

        val result = searchResult as TagSearchResult

        // 用户昵称
        highlight(result.title, result.matchedStr, usernameView)

        // 头像
        ImageLoaders.userAvatarLoader()
            .loadByUserId(itemView.context, result.userId, avatarView)

        // 标签
        bindTags(result, result.matchedStr)

        // The listener is replaced on every bind, so it always acts on the latest bound result.
        itemView.setOnClickListener {
            if (result.userId == ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId) {
                ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(itemView.context, result.userId, result.title)

            } else {
                // Finds the friend whose ToFcid equals the result's userId; a missing row becomes
                // the NULL_FRIEND sentinel because RxJava's fromCallable cannot emit null.
                fun getRoom(): Friend {
                    return DbService.daoSession.friendDao.queryBuilder()
                        .where(FriendDao.Properties.ToFcid.eq(result.userId))
                        .unique() ?: Friend.NULL_FRIEND
                }
                val friendRequest = Observable.fromCallable(::getRoom)
                friendRequest.asyncIO().subscribe {
                    // No stored friend means no known room, so an invitation is sent first and the
                    // room opens once it is enterable.
                    if (it == Friend.NULL_FRIEND) {
                        sendInvitationAndEnter2(itemView.context, result.userId, result.title) { roomId ->
                            openRoomActivity(roomId)
                        }
                    } else {
                        openRoomActivity(it.roomId)
                    }
                }
            }
        }

    }
    companion object KeywordHighlighter {
        /**
         * Searches source = prefix + str case-insensitively and colors each hit; with no hit it
         * returns str alone. Example: prefix "T: ", str "abab", key "ab" gives source "T: abab";
         * hits at 3 and 5 color 3–5 and 5–7.
         */
        fun highlight(context: Context, str: String, keyText: String, prefix: String): CharSequence {
            var result: CharSequence = str
            val highlightColor = attrColor(context, R.attr.TP_color_normal)
            val source: String = prefix + str
            var start: Int = source.indexOf(keyText, prefix.length - 1, ignoreCase = true)
            if (start > -1) {
                val builder = SpannableStringBuilder(source)
                result = builder
                while (start > -1) {
                    val end = start + keyText.length
                    builder.setSpan(
                        ForegroundColorSpan(highlightColor),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Resuming at start + 1 rather than end means overlapping occurrences are also
                    // colored.
                    start = source.indexOf(keyText, start + 1, ignoreCase = true)
                }
            }
            return result
        }
    }
}
