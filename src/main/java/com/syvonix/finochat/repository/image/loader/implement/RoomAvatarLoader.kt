/*
 * Resolves and displays room avatars by choosing among three sources: the other user's avatar in a
 * direct room, the room's own avatar URL turned into a downloadable media URL, or a composite
 * built by RoomAvatarHelper from up to four members. The session-aware load adds a dispatch-room
 * branch, enabled by the Swan feature, that picks which user to show by app type and dispatch mode
 * before falling back to the plain room load. getUrl and getBitmap follow the same branching to
 * return a URL or a blocking bitmap. loadByUserIds builds a composite from a bare list of ids.
 */
package com.syvonix.finochat.repository.image.loader.implement

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader
import com.syvonix.finochat.repository.image.loader.utils.roomavatar.RoomAvatarHelper
import com.syvonix.finochat.repository.image.loader.utils.roomavatar.RoomAvatarUnjoinedHelper
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.util.Log

class RoomAvatarLoader : IRoomAvatarLoader {

    companion object {
        private const val TAG = "RoomAvatarLoader"
        // 创建群聊头像的房间人员最大数量
        private const val MAX_ROOM_MEMBERS_COUNT_FOR_AVATAR = 4
    }

    override fun load(context: Context,
                      session: MXSession,
                      room: Room,
                      view: ImageView) {
        // Passes a null summary, so whether the room is direct is decided from the room alone.
        load(context, session, room, null, view)
    }

    override fun getUrl(context: Context, session: MXSession, room: Room): Single<String> {
        // Emits exactly one URL. Single.create routes an exception thrown inside the block, such
        // as the mediaCache non-null assertion failing, to onError.
        return asyncIO(Single.create<String> {
            val url =
                if (RoomSummaryUtils.isDirectRoom(room, null)) {
                    val roomAllUser = RoomSummaryUtils.getOppositeFriendUserId(room, session.myUserId)
                    ImageLoaders.userAvatarLoader().getUrl(roomAllUser)
                } else {
                    val roomUsers = RoomSummaryUtils.getRoomMembersForBuildAvatar(room, MAX_ROOM_MEMBERS_COUNT_FOR_AVATAR)
                    // Only group rooms without their own avatar URL fall back to the composite
                    // member URL.
                    if (room.avatarUrl.isNullOrEmpty()) {
                        val applicationContext = context.applicationContext
                        RoomAvatarHelper(applicationContext, room, roomUsers).getUrl()
                    } else {
                        ServiceFactory.getInstance().sessionManager.mediaCache!!.downloadableUrl(room.avatarUrl, -1, -1)
                    }
                }
            it.onSuccess(url)
        })
    }

    override fun load(context: Context,
                      session: MXSession,
                      room: Room,
                      summary: RoomSummary?,
                      view: ImageView,
                      isRound: Boolean) {
        // The summary, when given, is also used to detect a direct room; getBitmap and the
        // room-only load check only room.state.is_direct.
        if (RoomSummaryUtils.isDirectRoom(room, summary)) {
            val roomAllUser = RoomSummaryUtils.getOppositeFriendUserId(room, session.myUserId)

            ImageLoaders.userAvatarLoader().loadByUserId(context, roomAllUser, view, isRound)
        } else {
            // Swan 功能下的 dispatch 房间：按应用类型加载对应用户的头像
            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan()) {
                val topicCustProperty = getRoomTopicProperty(room).custService
                // Only rooms whose topic custService type is "dispatch" take this path. Every
                // other group room falls through to the plain room load below.
                if (topicCustProperty?.type == "dispatch") {
                    var dispatchId: String? = null
                    // A staff app shows the retail user, and a retail app shows either the
                    // room-state avatar (mode "A") or the staff user (mode "B"). Any other app
                    // type or mode returns without touching the view.
                    when (ServiceFactory.getInstance().options.appType) {
                        AppType.STAFF.value -> {
                            // If the store has no such user, dispatchId stays null and is still
                            // passed to loadByUserId.
                            dispatchId = session.dataHandler?.store?.getUser(topicCustProperty.retailId)?.user_id
                        }
                        AppType.RETAIL.value -> {
                            when (ServiceFactory.getInstance().options.swan.dispatchMode) {
                                "A" -> {
                                     // Mode "A" loads through the view-scoped Glide with
                                     // userAvatarOptions, so isRound is ignored on this branch.
                                     Glide.with(view).load(ServiceFactory.getInstance().sessionManager.mediaCache!!.downloadableUrl(room.state.getAvatarUrl(), -1, -1))
                                        .apply(ImageOptions.userAvatarOptions)
                                        .into(view)
                                    return
                                }
                                "B" -> {
                                    dispatchId = session.dataHandler!!.store!!.getUser(topicCustProperty.staffId)?.user_id
                                }
                                else -> {
                                    return
                                }
                            }
                        }
                        else -> {
                            return
                        }
                    }

                    ImageLoaders.userAvatarLoader().loadByUserId(context, dispatchId, view, isRound)
                    return
                }
            }

            load(context, room, view, isRound)
        }
    }

    @SuppressLint("CheckResult")
    override fun load(context: Context, room: Room, view: ImageView, isRound: Boolean) {
        // This overload has no session or summary, so it checks is_direct itself. A direct room,
        // or a room with a blank avatar URL, gets the composite.
        if (room.state.is_direct || room.avatarUrl.isNullOrBlank()) {
            asyncIO(Observable.fromCallable<RoomAvatarHelper> {
                // The literal 4 matches MAX_ROOM_MEMBERS_COUNT_FOR_AVATAR.
                val roomUsers = RoomSummaryUtils.getRoomMembersForBuildAvatar(room, 4)
                val applicationContext = context.applicationContext
                RoomAvatarHelper(applicationContext, room, roomUsers)
            }).subscribe({
                it.load(view, isRound)
            }, {
                Log.e(TAG, it.localizedMessage)
            })
        } else {
            val finalUrl = ServiceFactory.getInstance().sessionManager.mediaCache!!.downloadableUrl(room.avatarUrl, -1, -1)
            // Channels go through loadByUrl, which uses the unjoined-channel options rather than
            // the room options.
            if (room.state.isChannel) {
                loadByUrl(context, finalUrl, view, isRound)
            } else {
                val options = if(isRound) ImageOptions.roomRoundAvatarOptions
                                else ImageOptions.roomAvatarOptions
                Glide.with(context)
                        .load(finalUrl)
                        .apply(options)
                        .into(view)
            }
        }
    }

    /**
     * Blocks the calling thread. Glide's submit().get() waits for the decode and refuses to run on
     * the main thread.
     */
    override fun getBitmap(context: Context, session: MXSession, room: Room, size: Int, isRound: Boolean): Bitmap? {
        // Unlike getUrl, the direct-room test here reads room.state.is_direct, not
        // RoomSummaryUtils.isDirectRoom.
        return if (room.state.is_direct) {
            val myUserId = session.myUserId
            val userId = RoomSummaryUtils.getOppositeFriendUserId(room, myUserId)
            ImageLoaders.userAvatarLoader().getUserBitmap(context, userId, size, isRound)
        } else {
            if (!room.avatarUrl.isNullOrEmpty()) {
                val mediaCache = ServiceFactory.getInstance().sessionManager.mediaCache
                val finalUrl = mediaCache!!.downloadableUrl(room.avatarUrl, -1, -1)
                if (room.state.isChannel) {
                    val options = if(isRound) ImageOptions.unJoinedChannelRoundAvatarOptions
                                    else ImageOptions.unJoinedChannelAvatarOptions
                    Glide.with(context)
                            .asBitmap()
                            .load(finalUrl)
                            .apply(options)
                            .submit(size, size).get()
                } else {
                    val options = if(isRound) ImageOptions.roomRoundAvatarOptions
                                    else ImageOptions.roomAvatarOptions
                    Glide.with(context)
                            .asBitmap()
                            .load(finalUrl)
                            .apply(options)
                            .submit(size, size).get()
                }
            } else {
                val roomUsers = RoomSummaryUtils.getRoomMembersForBuildAvatar(room, MAX_ROOM_MEMBERS_COUNT_FOR_AVATAR)
                // Receives the given context as is, while the other composite paths pass
                // context.applicationContext.
                RoomAvatarHelper(context, room, roomUsers).getBitmap(size, isRound)
            }
        }
    }

    /**
     * Uses the unjoined-channel option set whatever kind of room the URL belongs to.
     */
    override fun loadByUrl(context: Context, url: String, view: ImageView, isRound: Boolean) {
        val options = if (isRound) ImageOptions.unJoinedChannelRoundAvatarOptions
                        else ImageOptions.unJoinedChannelAvatarOptions
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(view)
    }

    /**
     * Returns the Disposable so the caller can cancel before the composite reaches the view.
     * Errors are only logged.
     */
    override fun loadByUserIds(context: Context, ids: List<String>, view: ImageView, isRound: Boolean): Disposable {
        return asyncIO(Observable.fromCallable {
            RoomAvatarUnjoinedHelper(context, ids)
        }).subscribe({
            it.load(view, isRound)
        }, {
            Log.e(TAG, it.localizedMessage)
        })
    }

}
