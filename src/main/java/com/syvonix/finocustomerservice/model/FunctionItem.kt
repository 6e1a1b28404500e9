/*
 * Turns a tapped function entry into navigation, and declares the entry type, the string ids that
 * name each entry and lazily built item instances. respond switches on FunctionItem.id. Most ids
 * open a page of the adviser_zone applet with the current user id in the query; others route
 * through ARouter or start an activity directly, and many then record a click event through
 * StatisticsManager. EXCLUSIVE_POSTER and the two invite ids first make a network request and
 * navigate from the RxJava callbacks, so their screens open only after the response arrives.
 */
package com.syvonix.finocustomerservice.model

import android.annotation.SuppressLint
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.model.SenseIdRsp
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.CustomerServiceApi
import com.syvonix.finocustomerservice.api.providePosterApi
import com.syvonix.finocustomerservice.orders.OrderActivity
import com.syvonix.finocustomerservice.work.MoreActivity
import io.reactivex.Single
import io.reactivex.functions.Consumer
import java.net.URLEncoder
import java.util.UUID
import org.jetbrains.anko.startActivity

/**
 * One function entry: id must equal one of the constants below for respond to act on it.
 * badgeCount is a var starting at 0, so the count can be changed on an existing instance without
 * copying it.
 */
data class FunctionItem(
        val id: String,
        val name: String,
        val icon: Int,
        var badgeCount: Int = 0
)

/**
 * Each id is compared against FunctionItem.id in respond, and each value equals its constant's
 * name, so ids that come from elsewhere must match these strings exactly, including case.
 */
const val DATA_OVERVIEW = "DATA_OVERVIEW" //数据统计
const val VISITOR_LIST = "VISITOR_LIST" //访客列表
const val MY_CLUE = "MY_CLUE" //我的线索
const val SIGN_IN = "SIGN_IN" //我要签到
const val RECEIPT_POLICY = "RECEIPT_POLICY" //接单设置
const val MARKETING_POSTER = "MARKETING_POSTER" //海报管理
const val VIRTUAL_TEAM = "VIRTUAL_TEAM" //虚拟群组
const val INVITE_BUY = "INVITE_BUY" //会员荐购处理
const val DISPATCH_TRACK = "DISPATCH_TRACK" //荐购线索
const val PROPOSAL = "PROPOSAL" //提案报告
const val FILE = "FILE" //工作文件
const val SHARED_DISK = "SHARED_DISK" //共享网盘
const val NEWBIE = "NEWBIE" //新人指南
const val KNOWLEDGE = "KNOWLEDGE" //知识库
const val STUDIO_TEMPLATE = "STUDIO_TEMPLATE" //我的素材库
const val MORE = "MORE" //更多
const val NOTICE = "NOTICE" //工作通知
const val EXCLUSIVE_POSTER = "EXCLUSIVE_POSTER" //专属海报
const val ONLINE_ADD_STAFF = "ONLINE_ADD_STAFF" //在线添加成员
const val KUNLUN_SECT = "KUNLUN_SECT" //昆仑门派
const val FISSION_RADAR = "FISSION_RADAR" //裂变雷达
const val CONTACT="CONTACT"// 机构目录
const val STUDIO="STUDIO"//创作审核
const val PRODUCT_MANAGEMENT="PRODUCT_MANAGEMENT"//产品管理
const val ACTIVITY_MANAGEMENT="ACTIVITY_MANAGEMENT"//活动管理
const val VIEW_MANAGEMENT="VIEW_MANAGEMENT"//观点管理
const val CONTENT_DISPATCH="CONTENT_DISPATCH"//内容分发
const val TRANSMIT="TRANSMIT"//朋友圈转发助手
const val VIEW_HISTORY="VIEW_HISTORY"//我的分享记录
const val INVITE_EVALUATE="INVITE_EVALUATE"//邀请评估
const val INVITE_OPEN_ACCOUNT="INVITE_OPEN_ACCOUNT"//邀请开户
const val ORDER="ORDER"
const val BACKLOG="BACKLOG"
/**
 * Each item is built by its initializer's invoke() only on first read and reused afterwards.
 * Kotlin's default lazy mode is synchronized, so concurrent first reads still build it once.
 */
val activityItem by lazy { ActivityItemInitializer.invoke() }
val backLogItem by lazy { BacklogItemInitializer.invoke() }
val clueItem by lazy { ClueItemInitializer.invoke() }
val contactItem by lazy { ContactItemInitializer.invoke() }
val contentItem by lazy { ContentItemInitializer.invoke() }
val dataItem by lazy { DataItemInitializer.invoke() }
val dispatchItem by lazy { DispatchItemInitializer.invoke() }
val fileItem by lazy { FileItemInitializer.invoke() }
val historyItem by lazy { HistoryItemInitializer.invoke() }
val inviteBuy by lazy { InviteBuyInitializer.invoke() }
val inviteEvaluate by lazy { InviteEvaluateInitializer.invoke() }
val inviteOpenAccount by lazy { InviteOpenAccountInitializer.invoke() }
val knowledgeItem by lazy { KnowledgeItemInitializer.invoke() }
val kunlunSectItem by lazy { KunlunSectItemInitializer.invoke() }
val moreItem by lazy { MoreItemInitializer.invoke() }
val newBieItem by lazy { NewBieItemProvider.invoke() }
val noticeItem by lazy { NoticeItemProvider.invoke() }
val onlineAddStaffItem by lazy { OnlineAddStaffItemProvider.invoke() }
val orderItem by lazy { OrderItemProvider.invoke() }
val posterItem by lazy { PosterItemProvider.invoke() }
val productItem by lazy { ProductItemProvider.invoke() }
val proposalItem by lazy { ProposalItemProvider.invoke() }
val publicAdviser by lazy { PublicAdviserProvider.invoke() }
val publicNetDishItem by lazy { PublicNetDishItemProvider.invoke() }
val radarItem by lazy { RadarItemProvider.invoke() }
val receiptPolicyItem by lazy { ReceiptPolicyItemProvider.invoke() }
val signInItem by lazy { SignInItemProvider.invoke() }
val studioItem by lazy { StudioItemProvider.invoke() }
val studioTemplateItem by lazy { StudioTemplateItemProvider.invoke() }
val teamItem by lazy { VirtualTeamItem.invoke() }
val transmitItem by lazy { TransmitItem.invoke() }
val viewItem by lazy { ViewManagementItem.invoke() }
val vipItem by lazy { ExclusivePosterItem.invoke() }
val visitorItem by lazy { VisitorListItem.invoke() }
val operateTerminal by lazy { OperateTerminalProvider.invoke() }

/**
 * The Disposable returned by each subscribe call below is not stored, and this annotation silences
 * the lint check that reports it.
 */
@SuppressLint("CheckResult")
fun respond(context: Context, data: FunctionItem, worker: Worker?) {
    // There is no else branch, so an id without a matching case is a silent no-op.
    when (data.id) {
        ORDER -> {
            // ORDER and BACKLOG open the same OrderActivity and differ only in the orderGroup
            // extra they pass, GRAB.value or DISPATCH.value.
            context.startActivity<OrderActivity>("orderGroup" to OrderGroup.GRAB.value)
            StatisticsManager.onEvent("click", "work_order")
        }
        BACKLOG -> {
            context.startActivity<OrderActivity>("orderGroup" to OrderGroup.DISPATCH.value)
            StatisticsManager.onEvent("click", "work_backlog")
        }
        // Applet branches pass three values to startApplet: the applet id, a page path and a query
        // string. Here the query selects the target with a page= key instead of a user id.
        KUNLUN_SECT -> {context.startApplet(
            "adviser_zone", "/pages/public/docking", "page=SECT"
        )}
        "PUBLIC_ADVISER" -> {}
        "OPERATE_TERMINAL" -> {
            // Requires a current session, because the !! throws a NullPointerException when
            // getCurrentSession returns null. Every later branch that uses !! on the session has
            // the same precondition.
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/hx/operate-content", "fcid=${currentSession.myUserId}"
            )
        }
        // Like most applet branches, this one passes the user id as fcid, e.g. a user id u1 gives
        // the query fcid=u1.
        ACTIVITY_MANAGEMENT -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/activity/activity", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_studio_activity")
        }
        PROPOSAL -> {
            context.startApplet(
                "adviser_zone", "/pages/public/docking", "page=PROSOAL"
            )
        }
        NEWBIE -> {
            val options = ServiceFactory.getInstance().getOptions()
            // Appends the fixed guide path to getApiURLTrimmed(), so the page is loaded from the
            // host configured in the service options.
            WebViewActivity.start(context, options.getApiURLTrimmed() + "/statics/swan-beginners-guide/index.html")
            StatisticsManager.onEvent("click", "work_guide")
        }
        MARKETING_POSTER -> {
            // ARouter resolves the destination at runtime from this path string, so it must match
            // the route registered for the target screen exactly.
            ARouter.getInstance().build("/finocustomerservice/posterActivity").navigation(context)
            StatisticsManager.onEvent("click", "work_poster")
        }
        SIGN_IN -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/check-in/check-in", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_sign")
        }
        RECEIPT_POLICY -> {
            context.startApplet(
                "adviser_zone", "/pages/public/docking", "page=RECEIPT_POLICY"
            )}
        VISITOR_LIST -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/visitor/visitor", "fcid=${currentSession.myUserId}"
            )
            // The event is logged right after startApplet returns, not after the page has loaded.
            StatisticsManager.onEvent("click", "work_clue_vistorlist")
        }
        MY_CLUE -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/clue/clue", "fcid=${currentSession.myUserId}"
            )
        }
        DATA_OVERVIEW -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/data-view/data-view", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_overview")
        }
        FISSION_RADAR -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/fission/fission", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_fissionradar")
        }
        CONTENT_DISPATCH -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/distribution/distribution", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_content_delivery")
        }
        VIRTUAL_TEAM -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            // Opens the same page path as STUDIO, but logs no event.
            context.startApplet(
                "adviser_zone", "/pages/tweet/tweet", "fcid=${currentSession.myUserId}"
            )
        }
        INVITE_BUY -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/invite-allot/invite-allot", "fcid=${currentSession.myUserId}"
            )
        }
        DISPATCH_TRACK -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/track/track", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_tracking")
        }
        NOTICE -> {
            ARouter.getInstance().build("/finowork/noticeActivity").navigation(context)
            StatisticsManager.onEvent("click", "work_notify")
        }
        FILE -> {
            // Without the netdisk feature in the license, the tap does nothing and no event is
            // logged.
            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk) {
                ARouter.getInstance().build("/finonetdisk/space").navigation(context)
                StatisticsManager.onEvent("click", "work_filedisk")
            }
        }
        SHARED_DISK -> {
            // worker must be non-null here. The permission is true when at least one role has
            // shareNetdiskPermission above 0. For example, roles with values [0, 2] give true,
            // while [0, 0] or an empty list give false.
            val sharedDiskPermission = worker!!.permissionRoles.map { it.shareNetdiskPermission }.any { it > 0 }
            ARouter.getInstance().build("/finonetdisk/sharedDisk").apply {
                // The shared disk is opened outside any chat: hasCustomer is false and roomId is
                // empty.
                withBoolean("sharedDiskPermission", sharedDiskPermission)
                withBoolean("hasCustomer", false)
                withString("roomId", "")
            }.navigation(context)
        }
        KNOWLEDGE -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/knowledge/knowledge", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_knowledge")
        }
        EXCLUSIVE_POSTER -> {
            // The same random id goes into both the sense-id request (shareId) and the poster
            // extra EXTRA_SHARE_ID.
            val uuid = UUID.randomUUID().toString()
            // Unlike the other branches, a missing session is tolerated here, and staffId is then
            // null in the map.
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()
            val params = mapOf(
                "staffId" to currentSession?.myUserId,
                "shareId" to uuid,
                "shareViewName" to "EXCLUSIVE"
            )
            // The params map is serialized to JSON and URL-encoded as UTF-8, so its quotes and
            // braces travel as a single value parameter after type=VIEW_MICRO_WEB.
            val jsonParams = "type=VIEW_MICRO_WEB&value=${URLEncoder.encode(params.toJson(), "utf-8")}"
            // asyncIO wraps the sense-id request. The success handler builds the QR code link from
            // the returned senseId, and the error handler still opens the poster.
            asyncIO(apiService.getWechatSenseId(SenseIdReq(jsonParams))).subscribe(Consumer<SenseIdRsp> {
                // The link is built on RetrofitUtil.apiHost(), with only senseId varying. For
                // example, senseId s9 ends in senseId=s9&path=pages/login/index.
                val qrCodeUrl =
                    "${RetrofitUtil.apiHost()}wechat-service/wxa/qrcode/share?type=SWAN_IM&senseId=${it.senseId}&path=pages/login/index"
                ARouter.getInstance().build("/finocustomerservice/sharePosterActivity").apply {
                    withInt("EXTRA_POSTER_TYPE_ID", 3)
                    withString("EXTRA_NAME", worker?.name ?: "")
                    // Uses the first role, if any. A null worker or an empty roles list gives an
                    // empty string.
                    withString("EXTRA_ROLE", worker?.roles.orEmpty().firstOrNull() ?: "")
                    withString("EXTRA_WORD", "")
                    withString("EXTRA_DEPARTMENT", worker?.department ?: "")
                    withString("EXTRA_URL", qrCodeUrl)
                    withString("EXTRA_COMPANY", worker?.company?.name ?: "")
                    withString("EXTRA_PHONE", worker?.phone ?: "")
                    withBoolean("EXTRA_IS_EDITABLE", false)
                    withString("EXTRA_SHARE_ID", uuid)
                }.navigation(context)
            }, Consumer<Throwable> {
                ARouter.getInstance().build("/finocustomerservice/sharePosterActivity").apply {
                    withInt("EXTRA_POSTER_TYPE_ID", 3)
                    withString("EXTRA_NAME", worker?.name ?: "")
                    withString("EXTRA_ROLE", worker?.roles.orEmpty().firstOrNull() ?: "")
                    withString("EXTRA_WORD", "")
                    withString("EXTRA_DEPARTMENT", worker?.department ?: "")
                    withString("EXTRA_URL", "")
                    withString("EXTRA_COMPANY", worker?.company?.name ?: "")
                    withString("EXTRA_PHONE", worker?.phone ?: "")
                    withBoolean("EXTRA_IS_EDITABLE", false)
                    withString("EXTRA_SHARE_ID", uuid)
                }.navigation(context)
            })
        }
        ONLINE_ADD_STAFF -> {
            // This page takes the user id under the key staffId rather than fcid.
            val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            context.startApplet(
                "adviser_zone",
                "/pages/kunlun/addmember/addmember",
                "staffId=${session.myUserId}"
            )
        }
        TRANSMIT -> {
            // Reaches the session manager through the getter, which is the same property the other
            // branches read.
            val session = ServiceFactory.getInstance().getSessionManager().getCurrentSession()!!
            context.startApplet(
                "adviser_zone", "/pages/forward/forward", "fcid=${session.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_forward_assistant")
        }
        STUDIO -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            // Opens the same page path as VIRTUAL_TEAM. The event name work_studio_view is also
            // logged by VIEW_MANAGEMENT.
            context.startApplet(
                "adviser_zone", "/pages/tweet/tweet", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_studio_view")
        }
        PRODUCT_MANAGEMENT -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            //产品管理
            context.startApplet(
                "adviser_zone", "/pages/product/product", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_studio_product")
        }
        VIEW_MANAGEMENT -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            //观点管理
            context.startApplet(
                "adviser_zone", "/pages/tweet/tweet-manage", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_studio_view")
        }
        VIEW_HISTORY -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            //我的分享记录
            context.startApplet(
                "adviser_zone", "/pages/history/history", "fcid=${currentSession.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_history")
        }
        STUDIO_TEMPLATE -> {
            val currentSession = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
            //我的素材库
            context.startApplet(
                "adviser_zone", "/pages/tweet/tweet-template", "fcid=${currentSession.myUserId}"
            )
        }
        MORE -> {
            context.startActivity<MoreActivity>()
            StatisticsManager.onEvent("click", "discover_shortcut_more")
        }
        CONTACT -> {
            // Opens the contacts fragment inside the shared container activity by route, with the
            // given title.
            FragmentContainerActivity.startRoute(context, "/finocontacts/contactsFragment", "通讯录")
            StatisticsManager.onEvent("click", "work_contacts")
        }
        INVITE_EVALUATE, INVITE_OPEN_ACCOUNT -> {
            // Takes the first configured share entry whose params report shareType SWAN_IM, in the
            // map's iteration order. If none matches, params is null and the branch ends without
            // navigating or calling the API.
            val shareAppletParams = ServiceFactory.getInstance().getOptions().swan.shareAppletParams
            val params =
                shareAppletParams.values.firstOrNull { it.params().shareType == "SWAN_IM" }?.params()
            // INVITE_OPEN_ACCOUNT gives OPEN_ACCOUNT with the account image, and INVITE_EVALUATE
            // gives RISK_SURVEY with the appraisal image.
            val shareType = if (data.id == INVITE_OPEN_ACCOUNT) "OPEN_ACCOUNT" else "RISK_SURVEY"
            val imgResId = when (data.id) {
                INVITE_OPEN_ACCOUNT -> R.drawable.tamp_chat_share_account_img
                else -> R.drawable.tamp_chat_share_appraisal_img
            }
            // mid comes from the session credentials and goes into the share payload together with
            // the fixed openType DEFAULT_TEAM.
            val mid = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.credentials.mid
            val shareParam = mapOf("shareType" to shareType, "mid" to mid, "openType" to "DEFAULT_TEAM")
            params?.let {
                // The payload is JSON, URL-encoded into value. For example, a path p gives
                // p?value=<encoded shareType, mid, openType>&type=VIEW_SHARE_WEBVIEW. The
                // one-argument encode uses the platform default charset.
                val url = "${it.path}?value=${URLEncoder.encode(shareParam.toJson())}&type=VIEW_SHARE_WEBVIEW"
                val myUserId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId
                // Fetches the current user's staff details for the share. The result goes to
                // RespondConsumer together with the tapped item, context, chosen image, share
                // params and url, and any error goes to RespondErrorConsumer.
                asyncIO(CustomerServiceApi.OrderApi.getStaffDetails(providePosterApi(), myUserId, false, 2, null) as Single<PersonalDetail>)
                        .subscribe(RespondConsumer<PersonalDetail>(data, context, imgResId, it, url), RespondErrorConsumer)
            }
        }
    }
}
