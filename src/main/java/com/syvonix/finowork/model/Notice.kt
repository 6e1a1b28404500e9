package com.syvonix.finowork.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.gallarel.androidsdk.rest.model.message.FileInfo
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageInfo
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.Message

/** A person as the notice, task and reply JSON carries it. */
@Parcelize
data class NoticeUser(val fcid: String, val name: String, val avatar: String?) : Parcelable

/** The text of a notice or reply; mentions are the fcids of the users named in it. */
@Parcelize
data class NoticeContent(val msgtype: String, val message: String, val mentions: List<String>? = null) : Parcelable

/** The one attachment of a notice, task or reply: id is its content id on the media server. */
@Parcelize
data class NoticeFile(val msgtype: String, val name: String, val mimetype: String?, val size: Long, val id: String) : Parcelable {
    /** The attachment as a chat message of its type, for the media viewers. */
    fun toMessage(): Message = if (msgtype == Message.MSGTYPE_IMAGE) {
        ImageMessage().also { m ->
            m.msgtype = msgtype
            m.body = name
            m.url = id
            m.info = ImageInfo().also { it.mimetype = mimetype; it.size = size }
        }
    } else {
        FileMessage().also { m ->
            m.msgtype = msgtype
            m.body = name
            m.url = id
            m.info = FileInfo().also { it.mimetype = mimetype; it.size = size }
        }
    }
}

/** A group of the organisation a notice can be sent to; a leaf has no sub-groups. */
@Parcelize
data class NoticeOrganization(val id: String, val name: String, val parentId: String?, val leaf: Boolean = false) : Parcelable

/** A group among a notice's or task's receivers. */
data class OrganizationReceiver(val id: String, val name: String)

/** The filters of the notice list, sent as the list's type. */
enum class NoticeType { all, sent, received }

/** A notice's or reply's state for one user; invalid marks a deleted reply. */
enum class NoticeStatus { unread, read, invalid }

/** One notice of the list; status is the current user's (NoticeStatus name). */
data class Notice(
        val id: String,
        val fanType: String,
        val status: String,
        val content: NoticeContent,
        val file: NoticeFile?,
        val creator: NoticeUser,
        val createTime: Long,
        val totalReplyCount: Int,
        var unreadReplyCount: Int
)

/** A notice with who has read it. */
data class NoticeDetail(
        val id: String,
        val fanType: String,
        val content: NoticeContent,
        val file: NoticeFile?,
        val creator: NoticeUser,
        val createTime: Long,
        val receiverRead: ArrayList<NoticeUser>,
        val receiverUnread: ArrayList<NoticeUser>
) {
    val receivers: List<NoticeUser>
        get() = receiverRead + receiverUnread
    val receiverFirst: NoticeUser
        get() = receivers.first()
}

/** A receiver of a reply and whether that receiver has read it. */
data class ReplyReceiver(val fcid: String, val status: String)

/** A reply to a notice (replyType 1) or to another reply (2, parentId naming it). */
data class NoticeReply(
        val topicId: String,
        val replyType: Int,
        val parentId: String?,
        val fromCommentId: String?,
        val content: NoticeContent?,
        val file: NoticeFile?,
        val from: NoticeUser,
        val to: NoticeUser?,
        val createTime: Long?,
        val receivers: List<ReplyReceiver>?
)

data class CreateNoticeReq(
        val fanType: String,
        val content: NoticeContent,
        val file: NoticeFile?,
        val creator: NoticeUser,
        val receivers: List<NoticeUser>,
        val organizations: List<OrganizationReceiver>,
        val notifyAll: Boolean
)

/** Sets the status of a notice or, with fromCommentId, of one reply for the user fcid. */
data class UpdateStatusReq(val fcid: String, val status: String, val fromCommentId: String? = null)

/** Asks for the notice to be pushed again to fcid at noticeTime. */
data class DelayReq(val id: String, val content: NoticeContent, val file: NoticeFile?, val creator: NoticeUser, val fcid: String, val noticeTime: Long)

data class UnReadNotice(val unread: Int)

/** fanPermission 1: the staff member may send notices by organisation. */
data class FanPermission(val fanPermission: Int)

/** A notice pushed to this user (to-device event m.fan). */
@Parcelize
data class FanPush(val id: String, val fanType: String?, val content: NoticeContent, val file: NoticeFile?, val creator: NoticeUser) : Parcelable

/** Posted on RxBus when a notice (id, or all when null) changed. */
data class NoticeRefreshEvent(val id: String? = null)

/** A user offered for an @ mention. */
data class AtUser(val fcid: String, val name: String, val avatar: String?, val firstLetter: String)
