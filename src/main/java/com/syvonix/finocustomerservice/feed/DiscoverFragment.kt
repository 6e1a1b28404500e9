/*
 * Builds the Discover tab: a swipe-to-refresh page that stacks an intent-notice ticker, a grid of
 * common functions with unread badges, a short marketing-clue list, a rank pager and a paged feed
 * of shareable content. onActivityCreated wires everything: each setup method starts a ViewModel
 * load and observes its LiveData, and the worker/unread observer stores the current worker and
 * decides which sections are visible. RxBus events, a "notice" notification observer and onResume
 * all funnel into workerAndSum, whose result comes back through that same observer. The fragment
 * fields worker, appSwitch, feedTotal, bottomVisible, headerPinned and the four badge views are
 * shared between observers, scroll handling and adapters, so each reads whatever value has arrived
 * so far. Sharing runs forwardArticle, then the dialog, then shareToWechat, which either draws a
 * mini program card or fetches a QR scene id and draws a poster before handing the bitmap to the
 * WeChat share service.
 */
package com.syvonix.finocustomerservice.feed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.alibaba.android.arouter.launcher.ARouter
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.content.getActionBarSize
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.view.color
import com.syvonix.finochat.components.view.highClick
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.INotificationManager
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.canShareApplet
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finochat.widget.ShareWechatFragment
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.mine.TrialPersonalDetailActivity
import com.syvonix.finocustomerservice.model.AppSwitch
import com.syvonix.finocustomerservice.model.FeedContent
import com.syvonix.finocustomerservice.model.FeedMedia
import com.syvonix.finocustomerservice.model.FunctionItem
import com.syvonix.finocustomerservice.model.ImageVideoTemplate
import com.syvonix.finocustomerservice.model.IntentNotice
import com.syvonix.finocustomerservice.model.Intention
import com.syvonix.finocustomerservice.model.OrderGroup
import com.syvonix.finocustomerservice.model.Payload
import com.syvonix.finocustomerservice.model.PlainTemplate
import com.syvonix.finocustomerservice.model.PosterTemplate
import com.syvonix.finocustomerservice.model.PushClue
import com.syvonix.finocustomerservice.model.PushOrder
import com.syvonix.finocustomerservice.model.RankInfo
import com.syvonix.finocustomerservice.model.RankType
import com.syvonix.finocustomerservice.model.RefreshDiscover
import com.syvonix.finocustomerservice.model.Resource
import com.syvonix.finocustomerservice.model.UnReadSummary
import com.syvonix.finocustomerservice.model.UpdateCommon
import com.syvonix.finocustomerservice.model.WorkOrderEvent
import com.syvonix.finocustomerservice.model.Worker
import com.syvonix.finocustomerservice.model.moreItem
import com.syvonix.finocustomerservice.model.newBieItem
import com.syvonix.finocustomerservice.model.orderItem
import com.syvonix.finocustomerservice.model.respond
import com.syvonix.finocustomerservice.orders.OrderActivity
import com.syvonix.finocustomerservice.poster.drawPoster
import com.syvonix.finocustomerservice.util.getMyDisplayName as defaultName
import com.syvonix.finocustomerservice.util.formatAmount as formatPoint
import com.syvonix.finocustomerservice.util.getDownloadableUrl as getWebpResource
import com.syvonix.finocustomerservice.util.getDownloadableUrlSized as getWebpResource
import com.syvonix.finocustomerservice.util.findContentView as rootContainer
import com.syvonix.finocustomerservice.util.showCheckedPop as showSelections
import com.syvonix.finocustomerservice.wallet.WalletViewModel
import com.syvonix.finocustomerservice.widget.TextSwitcherAnimator
import com.syvonix.finocustomerservice.work.viewmodel.FunctionViewModel
import com.syvonix.finocustomerservice.work.viewmodel.WorkViewModel
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.views.BadgeView

import androidx.core.view.isVisible

import io.reactivex.Observable

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_discover.*
import kotlinx.android.synthetic.main.item_feed.view.*
import kotlinx.android.synthetic.main.item_function_common.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

/**
 * Fragment hosting the Discover page; its views come from fragment_discover through Kotlin
 * synthetic properties, so every view access below needs the view to have been created.
 */
class DiscoverFragment : BaseFragment() {

    companion object

    /**
     * Fragment-scoped ViewModel that loads integral ranks; setupRank observes rankListResource and
     * pull-to-refresh reloads it.
     */
    private val walletViewModel by lazy {
        ViewModelProviders.of(this).get(WalletViewModel::class.java)
    }

    /**
     * Fragment-scoped ViewModel that supplies both the intent list for the clue section and the
     * intent notices for the ticker.
     */
    private val intentViewModel by lazy {
        ViewModelProviders.of(this).get(IntentViewModel::class.java)
    }

    /**
     * Square three-column image grid for feed media; assigning images replaces the whole list and
     * redraws every cell.
     */
    inner class NineImageAdapter : RecyclerView.Adapter<NineImageAdapter.ImageHolder>() {

        var images: List<FeedMedia> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val imageView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_nine_image, parent, false) as ImageView
            // Cell side is (screen width − 60dp) / 3, e.g. a 1080px screen at density 3 gives
            // (1080 − 180) / 3 = 300px, set as both width and height.
            val ww = parent.context.resources.displayMetrics.widthPixels
            val w = (ww - parent.context.dip(60)) / 3
            imageView.layoutParams.width = w
            imageView.layoutParams.height = w
            return ImageHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            val item = images[position]
            val imageView = holder.view as ImageView
            // The three-argument call resolves to the sized URL helper imported under the same
            // alias, so the thumbnail is requested at the media's own dimensions.
            val url = getWebpResource(item.netdiskId, item.width, item.height)
            Glide.with(imageView).load(url).apply(ImageOptions.chatPreviewOptions).into(imageView)
            // Tapping any cell opens the media viewer over all images of the current list,
            // starting at the tapped position; the viewer entries use the single-argument
            // (unsized) URL of each media item.
            holder.view.setOnClickListener {
                val urls = ArrayList<MediaViewerData>()
                for (media in images) {
                    urls.add(MediaViewerData(1, getWebpResource(media.netdiskId)))
                }
                MediaViewerActivity.start(activity!!, urls, position, null, context!!.cacheDir.absolutePath)
            }
        }

        inner class ImageHolder(val view: View) : RecyclerView.ViewHolder(view)

    }

    /**
     * Grid adapter for the common function shortcuts; setting items redraws all cells.
     */
    inner class FunctionAdapter : RecyclerView.Adapter<FunctionAdapter.FunctionHolder>() {

        var items: List<FunctionItem> = ArrayList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FunctionHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_function_common, parent, false)
            return FunctionHolder(view)
        }

        override fun onBindViewHolder(holder: FunctionHolder, position: Int) {
            val data = items[position]
            holder.view.tv_function.text = data.name
            holder.view.iv_function.setImageResource(data.icon)
            // Binding is also where the fragment learns its badge views: only items whose id is
            // one of these four strings hand their badge to updateBadges, and a badge field stays
            // null until that item has been bound.
            when (data.id) {
                "BACKLOG" -> dispatchBadge = holder.view.badge_function
                "ORDER" -> rushBadge = holder.view.badge_function
                "NOTICE" -> fanBadge = holder.view.badge_function
                "MY_CLUE" -> salesBadge = holder.view.badge_function
            }
            // Passes the current worker, which is still null until the first successful worker
            // load.
            holder.view.setOnClickListener { respond(context!!, data, worker) }
        }

        inner class FunctionHolder(val view: View) : RecyclerView.ViewHolder(view)

    }

    // Sizes the feed image by its width/height ratio
    fun setFeedImageSize(holder: RecyclerView.ViewHolder, ratio: Float) {
        // Width and height are each capped at 240dp. A 600×1200 image (ratio 0.5) takes the second
        // branch: 240dp wide, 120dp high; a ratio of 2 takes the last branch: 120dp wide, 240dp
        // high. Ratios at or below 1/3 clamp to 240×80dp and at or above 3 to 80×240dp. An
        // infinite ratio (height 0) falls in the ≥3 branch, while NaN matches no branch and leaves
        // the params untouched.
        val params = holder.itemView.iv_feed.layoutParams
        if (ratio <= 1f / 3) {
            params.width = requireActivity().dip(240)
            params.height = requireActivity().dip(80)
        } else if (1f / 3 < ratio && ratio < 1f) {
            params.width = requireActivity().dip(240)
            params.height = (requireActivity().dip(240) * ratio).toInt()
        } else if (ratio == 1f) {
            params.width = requireActivity().dip(240)
            params.height = requireActivity().dip(240)
        } else if (ratio >= 3f) {
            params.width = requireActivity().dip(80)
            params.height = requireActivity().dip(240)
        } else if (ratio > 1f && ratio < 3f) {
            params.width = (requireActivity().dip(240) / ratio).toInt()
            params.height = requireActivity().dip(240)
        }
    }

    /**
     * Supplies the worker together with the unread summary; refreshWorker triggers a reload that
     * arrives through workerUnReadLiveData.
     */
    private val workViewModel by lazy {
        ViewModelProviders.of(this).get(WorkViewModel::class.java)
    }

    /**
     * Holds the paged feed plus its paging state (page, isLoading) and sortOrder, all of which the
     * scroll listener and the sort menu read and change.
     */
    private val feedViewModel by lazy {
        ViewModelProviders.of(this).get(FeedsViewModel::class.java)
    }

    /**
     * Constructed directly instead of through ViewModelProviders, so it is not kept in the
     * fragment's ViewModelStore.
     */
    private val functionViewModel by lazy {
        FunctionViewModel()
    }

    /**
     * Last notice list shown in the ticker; setupNotice compares new data against it so an
     * identical list does not restart the animation.
     */
    private var intentNotices: List<IntentNotice> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discover, container, false)
    }

    /**
     * Registers a forward of the feed item with the server and, on success, opens the share dialog
     * with the server's returned item as res. Errors are toasted by onError; the empty second
     * subscribe lambda gives RxJava an error consumer so the failure is not routed to its global
     * unhandled-error path.
     */
    fun forwardArticle(content: FeedContent, tvShare: TextView) {
        onDestroyDisposer.add(
            orderApi.transFeed(content.id)
                .asyncIO()
                .onError { toast(it.error) }
                .subscribe({
                    showShareDialog(content, tvShare, it)
                }) {}
        )
    }

    private fun shareToWechat(data: FeedContent, res: FeedContent, toFriend: Boolean) {
        // A fresh id for every share; UUID text is only hex digits and hyphens, so URL encoding
        // leaves it unchanged. The id goes both into the statistics event and into the shared link
        // or QR scene.
        val shareId = URLEncoder.encode(UUID.randomUUID().toString(), "utf-8")
        // Friends get a mini program card when canShareApplet allows it, otherwise a poster with
        // scene 0; Moments always get a poster with scene 1. Tracking uses res.id, while the
        // poster content comes from data.
        if (toFriend) {
            if (canShareApplet()) {
                trackShare(shareId, "FRIEND", "MESSAGE", res.id)
                shareMiniProgramCard(data, shareId, res.id)
                return
            }
            trackShare(shareId, "FRIEND", "MESSAGE", res.id)
            sharePoster(data, shareId, res.id, 0)
        } else {
            trackShare(shareId, "MOMENTS", "QRCODE", res.id)
            sharePoster(data, shareId, res.id, 1)
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun shareMiniProgramCard(data: FeedContent, shareId: String, timelineId: String) {
        // Avatar URL for the current user with the session's authorization appended as a jwt query
        // parameter.
        val avatar = ImageLoaders.userAvatarLoader()
            .getUrl(ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: "") +
                "?jwt=" + ServiceFactory.getInstance().sessionManager.currentSession?.credentials?.authorization
        val name = worker?.name ?: defaultName()
        // Title falls back from data.title to data.text and finally to "<name>的观点".
        var title = "${name}的观点"
        if (!data.title.isNullOrEmpty()) {
            title = data.title
        } else if (!data.text.isNullOrEmpty()) {
            title = data.text
        }
        // Share time in month/day and 24-hour format, taken from the device clock when the share
        // starts.
        val time = SimpleDateFormat("M月d日 HH:mm").format(Date())
        // Uses the first configured share applet whose shareType is SWAN_IM; with none, the name
        // becomes "--" and id, description and type become empty.
        val params = ServiceFactory.getInstance().options.swan.shareAppletParams.values
            .firstOrNull { it.params().shareType == "SWAN_IM" }?.params()
        val appletName = params?.name ?: "--"
        val miniProgramId = params?.miniProgramId ?: ""
        // Mini program path: the login page with type=VIEW_TWEET_DETAIL and value set to the
        // URL-encoded JSON of staffId, shareId and timelineId, e.g.
        // value=%7B%22staffId%22%3A%22u1%22... for staffId "u1".
        val path = "pages/login/index?" + "type=VIEW_TWEET_DETAIL&value=" + URLEncoder.encode(
            mapOf(
                "staffId" to (ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""),
                "shareId" to shareId,
                "timelineId" to timelineId
            ).toJson(), "utf-8"
        )
        val description = params?.description ?: ""
        val type = params?.type ?: ""
        // Items without contents get the plain template, and this branch always sends "<name>的观点"
        // as the card title, not the computed title.
        if (data.contents.isNullOrEmpty()) {
            val template = PlainTemplate(avatar, name, time, title, appletName, worker?.company?.name)
            drawPoster(context!!, template, object : SimpleCallBack<Bitmap>() {
                override fun onSuccess(result: Bitmap) {
                    shareMiniProgram(miniProgramId, path, "${name}的观点", description, result, type)
                }
            })
        } else {
            // Only the first content item decides the card picture. A missing payload for its
            // type, or an unlisted type, returns without sharing anything.
            val detail = data.contents[0]
            when (detail.type) {
                "LINK" -> {
                    // Link shares with a cover object use the cover image, or the static
                    // share_link.png when its netdiskId is null or empty; links without a cover
                    // draw the link title beside that static image.
                    val link = detail.data.link ?: return
                    if (link.cover != null) {
                        val cover = if (link.cover?.netdiskId.isNullOrEmpty()) {
                            ServiceFactory.getInstance().options.apiURLTrimmed + "/statics/images/adviser_zone/share_link.png"
                        } else {
                            getWebpResource(link.cover?.netdiskId ?: "")
                        }
                        val template = ImageVideoTemplate(avatar, name, time, title, false, cover, "", "", worker?.company?.name)
                        drawPoster(context!!, template, object : SimpleCallBack<Bitmap>() {
                            override fun onSuccess(result: Bitmap) {
                                shareMiniProgram(miniProgramId, path, title, description, result, type)
                            }
                        })
                    } else {
                        // This fallback text only appears on the drawn card; the mini program
                        // title passed below is still the earlier computed title.
                        val linkTitle = if (!data.title.isNullOrEmpty()) {
                            data.title
                        } else if (!data.text.isNullOrEmpty()) {
                            data.text
                        } else {
                            "分享了一个链接给您，快来看看吧"
                        }
                        val linkImage = ServiceFactory.getInstance().options.apiURLTrimmed + "/statics/images/adviser_zone/share_link.png"
                        val template = ImageVideoTemplate(avatar, name, time, linkTitle, false, null, link.title, linkImage, worker?.company?.name)
                        drawPoster(context!!, template, object : SimpleCallBack<Bitmap>() {
                            override fun onSuccess(result: Bitmap) {
                                shareMiniProgram(miniProgramId, path, title, description, result, type)
                            }
                        })
                    }
                }
                "IMAGE" -> {
                    val media = detail.data.images?.firstOrNull() ?: return
                    val template = ImageVideoTemplate(avatar, name, time, title, false, getWebpResource(media.netdiskId), "", "", worker?.company?.name)
                    drawPoster(context!!, template, object : SimpleCallBack<Bitmap>() {
                        override fun onSuccess(result: Bitmap) {
                            shareMiniProgram(miniProgramId, path, title, description, result, type)
                        }
                    })
                }
                "VIDEO" -> {
                    val video = detail.data.video ?: return
                    // The true argument is the only difference from the image case, passed for
                    // video content.
                    val template = ImageVideoTemplate(avatar, name, time, title, true, getWebpResource(video.netdiskId), "", "", worker?.company?.name)
                    drawPoster(context!!, template, object : SimpleCallBack<Bitmap>() {
                        override fun onSuccess(result: Bitmap) {
                            shareMiniProgram(miniProgramId, path, title, description, result, type)
                        }
                    })
                }
                "INDUSTRY" -> {
                    val industry = detail.data.industry ?: return
                    // Industry and rich-text items are drawn with their cover image; both read
                    // cover without a null check.
                    val template = ImageVideoTemplate(avatar, name, time, title, false, getWebpResource(industry.cover.netdiskId), "", "", worker?.company?.name)
                    drawPoster(context!!, template, object : SimpleCallBack<Bitmap>() {
                        override fun onSuccess(result: Bitmap) {
                            shareMiniProgram(miniProgramId, path, title, description, result, type)
                        }
                    })
                }
                "RICH_TEXT" -> {
                    val rich = detail.data.rich ?: return
                    val template = ImageVideoTemplate(avatar, name, time, title, false, getWebpResource(rich.cover.netdiskId), "", "", worker?.company?.name)
                    drawPoster(context!!, template, object : SimpleCallBack<Bitmap>() {
                        override fun onSuccess(result: Bitmap) {
                            shareMiniProgram(miniProgramId, path, title, description, result, type)
                        }
                    })
                }
                else -> return
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun sharePoster(data: FeedContent, shareId: String, timelineId: String, scene: Int) {
        // Poster avatar URL, built here without the jwt parameter that the mini program card
        // appends.
        val avatar = ImageLoaders.userAvatarLoader()
            .getUrl(ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: "")
        val name = worker?.name ?: defaultName()
        // Poster text prefers the review content, then the title, then the text, and stays empty
        // if all three are blank.
        var content = ""
        if (!data.review?.content.isNullOrEmpty()) {
            content = data.review!!.content
        } else if (!data.title.isNullOrEmpty()) {
            content = data.title
        } else if (!data.text.isNullOrEmpty()) {
            content = data.text
        }
        // Uses the first role name and the department, each falling back to an empty string when
        // missing.
        val role = if (worker?.roleNames.isNullOrEmpty()) "" else worker!!.roleNames[0]
        val department = if (worker?.department.isNullOrEmpty()) "" else worker!!.department
        val params = ServiceFactory.getInstance().options.swan.shareAppletParams.values
            .firstOrNull { it.params().shareType == "SWAN_IM" }?.params()
        val appletName = params?.name ?: "--"
        // Same type/value query as the mini program path but without the page; the server
        // exchanges it for a senseId that the QR code URL carries in its place.
        val senseScene = "type=VIEW_TWEET_DETAIL&value=" + URLEncoder.encode(
            mapOf(
                "staffId" to (ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""),
                "shareId" to shareId,
                "timelineId" to timelineId
            ).toJson(), "utf-8"
        )
        val shareType = params?.shareType ?: ""
        onDestroyDisposer.add(
            apiService.getWechatSenseId(SenseIdReq(senseScene))
                .asyncIO()
                .subscribe({ rsp ->
                    val path = URLEncoder.encode("pages/login/index".removePrefix("/"), "utf-8")
                    // QR image URL on the app's own API: share type, senseId, the encoded login
                    // page path and the session jwt; this reads the session with !!, so it needs a
                    // logged-in session.
                    val qrCode = ServiceFactory.getInstance().options.apiURLTrimmed +
                            "/api/v1/wechat-service/wxa/qrcode/share?" + "type=" + shareType +
                            "&senseId=" + rsp.senseId + "&path=" + path + "&jwt=" +
                            ServiceFactory.getInstance().sessionManager.currentSession!!.credentials.authorization
                    // Payload starts empty and is filled from the first content item's type;
                    // unlisted types, and LINK, VIDEO, INDUSTRY or RICH_TEXT items missing their
                    // data, keep the empty payload.
                    var payload = Payload("", null, null, null)
                    if (data.contents.isNullOrEmpty()) {
                        payload = Payload("", null, null, null)
                    } else {
                        val detail = data.contents[0]
                        when (detail.type) {
                            "LINK" -> {
                                val link = detail.data.link
                                if (link != null) {
                                    if (link.cover != null) {
                                        val cover = if (link.cover?.netdiskId.isNullOrEmpty()) {
                                            ServiceFactory.getInstance().options.apiURLTrimmed + "/statics/images/adviser_zone/share_link.png"
                                        } else {
                                            getWebpResource(link.cover?.netdiskId ?: "")
                                        }
                                        payload = Payload("image", null, null, cover)
                                    } else {
                                        val linkImage = ServiceFactory.getInstance().options.apiURLTrimmed + "/statics/images/adviser_zone/share_link.png"
                                        payload = Payload("link", link.title, linkImage, null)
                                        // Only here does the poster text get the default link
                                        // sentence, and only when review, title and text were all
                                        // blank.
                                        if (content.isEmpty()) {
                                            content = "分享了一个链接给您，快来看看吧"
                                        }
                                    }
                                }
                            }
                            "IMAGE" -> {
                                val images = detail.data.images
                                payload = if (images.isNullOrEmpty()) {
                                    Payload("", null, null, null)
                                } else {
                                    Payload("image", null, null, getWebpResource(images[0].netdiskId))
                                }
                            }
                            "VIDEO" -> {
                                val video = detail.data.video
                                if (video != null) {
                                    payload = Payload("video", null, null, getWebpResource(video.netdiskId))
                                }
                            }
                            "INDUSTRY" -> {
                                val industry = detail.data.industry
                                if (industry != null) {
                                    payload = Payload("image", null, null, getWebpResource(industry.cover.netdiskId))
                                }
                            }
                            "RICH_TEXT" -> {
                                val rich = detail.data.rich
                                if (rich != null) {
                                    payload = Payload("image", null, null, getWebpResource(rich.cover.netdiskId))
                                }
                            }
                        }
                    }
                    val template = PosterTemplate(
                        avatar, name, role, department, content, payload,
                        "长按识别\n查看详情", qrCode, appletName, worker?.company?.name
                    )
                    // The boolean tells drawPoster whether the worker's showGroup flag is set; the
                    // bitmap is sent to WeChat only on success, with the scene chosen in
                    // shareToWechat.
                    drawPoster(context!!, template, worker?.showGroup == true, object : SimpleCallBack<Bitmap>() {
                        override fun onSuccess(result: Bitmap) {
                            ARouter.getInstance().navigation(WechatShareApi::class.java)
                                .shareImageToWeChat(context!!, result, scene)
                        }
                    })
                }, { Log.e("DiscoverFragment", it.localizedMessage) })
        )
    }

    /**
     * Rush and dispatch counts show only while the worker is online and the matching flag in the
     * "ext" SharedPreferences is on (default true); e.g. an offline worker with 3 rush orders gets
     * 0. Fan counts need a non-experience worker and isFan, sales counts need zoneStatus 1 and
     * isMyClue; with appSwitch still null both are 0. The fan and sales counts are also pushed to
     * the shared badge manager.
     */
    private fun updateBadges(worker: Worker, unReadSummary: UnReadSummary) {
        val rushCount = if (
            ServiceFactory.getInstance().sessionManager.applicationContext.getSharedPreferences("ext", 0).getBoolean("grabNotice", true) &&
            worker.online
        ) unReadSummary.workorder.rush else 0

        val dispatchCount = if (
            ServiceFactory.getInstance().sessionManager.applicationContext.getSharedPreferences("ext", 0).getBoolean("dispatchNotice", true) &&
            worker.online
        ) unReadSummary.workorder.delivery else 0

        val fanCount = if (!worker.isExperience && appSwitch?.feature?.isFan == true) unReadSummary.fan.unread else 0

        val saleCount = if (worker.zoneStatus == 1 && appSwitch?.feature?.isMyClue == true) unReadSummary.sales.unread else 0

        // Safe calls skip badges whose function item has not been bound yet.
        rushBadge?.setNumber(rushCount)
        dispatchBadge?.setNumber(dispatchCount)
        fanBadge?.setNumber(fanCount)
        salesBadge?.setNumber(saleCount)
        FinoChatClient.getInstance().badgeManager.setUnReadSalesCount(saleCount)
        FinoChatClient.getInstance().badgeManager.setUnReadNoticeCount(fanCount)
    }

    /**
     * Sends a click event named shareToFriend for FRIEND and shareToMoments for any other channel,
     * with the share id, current user id (session required via !!) and the forwarded resource id;
     * content_id is always empty.
     */
    private fun trackShare(shareId: String, channel: String, type: String, resourceId: String) {
        StatisticsManager.onEvent(
            "click",
            if (channel == "FRIEND") "shareToFriend" else "shareToMoments",
            *StatisticsManager.appParams,
            "share_id" to shareId,
            "fcid" to ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
            "from" to "TWEET",
            "type" to type,
            "resource_id" to resourceId,
            "content_id" to ""
        )
    }

    private fun shareMiniProgram(
        miniProgramId: String,
        path: String,
        title: String,
        description: String,
        thumb: Bitmap,
        type: String
    ) {
        // Exceptions from resolving or calling the WeChat share service are caught and discarded,
        // so they do not propagate out of the drawPoster callback.
        try {
            ARouter.getInstance().navigation(WechatShareApi::class.java)
                .shareMiniProgramToWeChat(context!!, miniProgramId, path, title, description, thumb, type)
        } catch (e: Exception) {
        }
    }

    /**
     * Badge views captured in FunctionAdapter.onBindViewHolder; null until the item with the
     * matching id is bound.
     */
    private var rushBadge: BadgeView? = null

    private var dispatchBadge: BadgeView? = null

    private var fanBadge: BadgeView? = null

    private var salesBadge: BadgeView? = null

    /**
     * Event subscriptions are set up before the sections so pushes arriving during setup already
     * refresh the worker. Pull-to-refresh reloads every section and posts RefreshDiscover on
     * RxBus; the spinner is only cleared by the worker observer below, on success or error.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        swipe.setColorSchemeColors(context!!.attrColor(R.attr.TP_color_normal))
        swipe.setOnRefreshListener {
            swipe.isRefreshing = true
            intentViewModel.loadIntentNotices()
            intentViewModel.loadIntents()
            walletViewModel.loadIntegralRanks()
            RxBus.post(RefreshDiscover())
            workerAndSum()
            fetchAppSwitch()
            feedViewModel.loadFeeds()
        }
        observeEvents()
        setupNotice()
        setupFunctions(functionViewModel.commonFunctions())
        setupMarketingClue()
        setupFeedSection()
        setupRank()
        fetchAppSwitch()

        // This observer is where worker is set; share, badge, guide and function clicks all read
        // that field.
        observe(workViewModel.workerUnReadLiveData()) { rsp ->
            when (rsp) {
                is Resource.Success -> {
                    swipe?.isRefreshing = false
                    // Assumes a Success always carries data.
                    val (worker, unRead) = rsp.data!!
                    this.worker = worker
                    // The rank section shows only for non-experience workers and when the app
                    // config enables ranks.
                    rl_rank.visibility =
                            if (!worker.isExperience && ServiceFactory.getInstance().options.appConfig.swan.isRank) View.VISIBLE else View.GONE
                    // Feed header and list need zoneStatus 1, forward assist on in appSwitch and a
                    // non-empty feed. These read appSwitch and feedTotal as they are now, so if
                    // appSwitch has not arrived yet the sections stay hidden until the next worker
                    // update.
                    rl_feed_head.visibility =
                            if (worker.zoneStatus == 1 && appSwitch?.feature?.isForwardAssist == true && feedTotal != 0) View.VISIBLE else View.GONE
                    rv_feed.visibility =
                            if (worker.zoneStatus == 1 && appSwitch?.feature?.isForwardAssist == true && feedTotal != 0) View.VISIBLE else View.GONE
                    // The footer additionally needs bottomVisible, i.e. the last feed page has
                    // been loaded.
                    rl_bottom.visibility =
                            if (worker.zoneStatus == 1 && appSwitch?.feature?.isForwardAssist == true && bottomVisible && feedTotal != 0) View.VISIBLE else View.GONE
                    updateBadges(worker, unRead)
                }
                is Resource.Error -> {
                    swipe?.isRefreshing = false
                    val message = rsp.message ?: ""
                    toast(message)
                }
            }
        }
    }

    /**
     * Created lazily on first use; the no-argument Handler binds to the Looper of the thread that
     * first touches it.
     */
    private val handler by lazy {
        Handler()
    }

    /**
     * Called at start-up and again on every UpdateCommon event, each time with a new adapter,
     * which rebinds the cells and so resets the badge fields. The passed list is changed in place:
     * moreItem is removed and re-appended, e.g. [A, more, B] becomes [A, B, more]. If nothing but
     * "more" remained, the newbie and order items are added and also written to commonOrders. The
     * grid has 5 columns.
     */
    private fun setupFunctions(functions: MutableList<FunctionItem>) {
        val functionAdapter = FunctionAdapter()
        val recyclerView = rv_common
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 5, RecyclerView.VERTICAL, false)
        recyclerView.adapter = functionAdapter
        recyclerView.isNestedScrollingEnabled = false
        functions.remove(moreItem)
        if (functions.isEmpty()) {
            functions.add(newBieItem)
            functions.add(orderItem)
            functionViewModel.commonOrders().value = listOf(newBieItem, orderItem)
        }
        // "more" always comes last
        functions.add(moreItem)
        functionAdapter.items = functions.toMutableList()
    }

    /**
     * Latest worker from workViewModel; null until the first successful load.
     */
    private var worker: Worker? = null

    @SuppressLint("SetTextI18n")
    private fun setupMarketingClue() {
        // One item type for every intention; binding and click handling are delegated to
        // IntentionClueBinder and ClueClickAction.
        lateinit var clueAdapter: BaseAdapter<Intention>
        rv_marketing_clue.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(context.dividerItemDecoration())
            isNestedScrollingEnabled = false
            val clues = BaseAdapter<Intention>()
            clues.item(R.layout.item_marketing_clue, { _: Intention -> true },
                { holder, clue, position -> IntentionClueBinder(holder as BaseAdapter.ViewHolder, clue, position) }, null,
                { holder, clue, position -> ClueClickAction(this)(holder as BaseAdapter.ViewHolder, clue, position) })
            adapter = clues
            clueAdapter = clues
        }
        // Full intent list from the last success, shared between the observer and the change
        // button.
        var intentions = emptyList<Intention>()
        intentViewModel.loadIntents()
        observe(intentViewModel.intents) { rsp ->
            when (rsp) {
                is Resource.Success -> {
                    intentions = rsp.data ?: emptyList()
                    if (intentions.isEmpty()) {
                        rv_marketing_clue.visibility = View.GONE
                        ll_clue_empty.visibility = View.VISIBLE
                    } else {
                        ll_clue_empty.visibility = View.GONE
                        rv_marketing_clue.visibility = View.VISIBLE
                        // Shows the three intentions with the latest operationTime.
                        clueAdapter.setData((rsp.data ?: emptyList()).sortedByDescending { it.operationTime }.take(3))
                    }

                    // The change button appears only with 4 or more intentions, when reshuffling
                    // can show a different three.
                    tv_change.visibility = if (intentions.size < 4) View.GONE else View.VISIBLE
                }
                is Resource.Error -> {
                    // On error the empty view replaces the list and the change button is hidden.
                    rv_marketing_clue.visibility = View.GONE
                    ll_clue_empty.visibility = View.VISIBLE
                    tv_change.visibility = View.GONE
                }
            }
        }
        tv_clue_empty.highClick("内容分享") {
            context!!.startApplet("adviser_zone", "/pages/forward/forward", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
        }
        tv_change.setOnClickListener {
            // Shuffled picks are not sorted by time, unlike the initial three.
            clueAdapter.setData(intentions.shuffled().take(3))
        }
    }

    /**
     * Root content view that rootContainer resolves from the scroll view; the sticky header and
     * the back-to-top popup are added to it as overlays above the page.
     */
    private var container: ViewGroup? = null

    /**
     * Assigned in setupFeedSection before any feed data is observed.
     */
    lateinit var feedAdapter: BaseAdapter<FeedContent>

    /**
     * totalElements of the latest feed page; 0 keeps the feed sections and both overlays hidden.
     */
    private var feedTotal: Int = 0

    /**
     * Overlay copy of the feed header, shown while the real header has scrolled under the action
     * bar.
     */
    private var stickyHeader: ViewGroup? = null

    /**
     * Floating button that scrolls back to the top.
     */
    private var stickyPopup: View? = null

    /**
     * Builds the feed section: overlays in the root container, scroll-driven paging and pinning,
     * sort menus on both headers, the feed adapter and its observer.
     */
    private fun setupFeedSection() {
        container = rootContainer(nsv_discover)
        val header = LayoutInflater.from(context).inflate(R.layout.item_feed_header, null, false)
        stickyHeader = header as? ViewGroup
        stickyPopup = LayoutInflater.from(context).inflate(R.layout.popup_stick, null, false)
        val stickyMore = stickyHeader?.find<ImageView>(R.id.iv_more_stick)
        val stickyScreen = stickyHeader?.find<ImageView>(R.id.iv_screen_stick)
        // If either overlay already had a parent, the container is cleared before the overlays are
        // added again.
        if (stickyHeader?.parent != null) {
            container?.removeAllViews()
        }
        if (stickyPopup?.parent != null) {
            container?.removeAllViews()
        }
        stickyHeader?.let { it.isVisible = false }
        stickyPopup?.let { it.isVisible = false }
        val headerLayoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Placed just below the action bar so the pinned header sits where the real one
        // disappears.
        headerLayoutParams.topMargin = context!!.getActionBarSize()
        container?.addView(stickyHeader, headerLayoutParams)
        stickyHeader?.setOnClickListener {
            context!!.startApplet("adviser_zone", "/pages/forward/forward", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
        }
        stickyPopup?.setOnClickListener {
            nsv_discover.fullScroll(View.FOCUS_UP)
        }
        val popupLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        popupLayoutParams.gravity = Gravity.END or Gravity.BOTTOM
        // Popup sits at the bottom end, 79dp above the bottom.
        popupLayoutParams.bottomMargin = requireActivity().dip(79)
        popupLayoutParams.leftMargin = requireActivity().dip(8)
        container?.addView(stickyPopup, popupLayoutParams)

        // Distance to bottom = content height − viewport height − scrollY; e.g. 3000 − 1800 − 1200
        // = 0 counts as reached.
        nsv_discover.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { nestedScrollView, _, scrollY, _, _ ->
            val distanceToBottom = nestedScrollView.getChildAt(0).measuredHeight - nestedScrollView.measuredHeight - scrollY
            // Loads the next page only while the last page has not been seen and no load is
            // running; page is pre-incremented so the request and the statistics event use the new
            // page number.
            if (distanceToBottom <= 0 && !bottomVisible && !feedViewModel.isLoading) {
                feedViewModel.loadFeeds(++feedViewModel.page)
                StatisticsManager.onEvent("click", "discover_forward_slide", "id" to feedViewModel.page)
            }

            // Once the last page is loaded, reaching the bottom shows the footer under the same
            // conditions as the worker observer.
            if (distanceToBottom <= 0 && bottomVisible) {
                rl_bottom.visibility =
                        if (worker?.zoneStatus == 1 && appSwitch?.feature?.isForwardAssist == true && feedTotal != 0) View.VISIBLE else View.GONE
            }
            // Pinned once the scroll passes 12dp above the feed header's top; both overlays follow
            // that state but stay hidden for an empty feed.
            headerPinned = scrollY >= rl_feed_head.top - requireActivity().dip(12)
            stickyHeader?.let { it.isVisible = headerPinned && feedTotal != 0 }
            stickyPopup?.let { it.isVisible = headerPinned && feedTotal != 0 }
        })
        tv_transmit.setOnClickListener {
            context!!.startApplet("adviser_zone", "/pages/forward/forward", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
            StatisticsManager.onEvent("click", "discover_forward_more")
        }
        iv_more.setOnClickListener {
            context!!.startApplet("adviser_zone", "/pages/forward/forward", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
            StatisticsManager.onEvent("click", "discover_forward_more")
        }
        stickyHeader?.setOnClickListener { }
        stickyMore?.setOnClickListener {
            context!!.startApplet("adviser_zone", "/pages/forward/forward", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
            StatisticsManager.onEvent("click", "discover_forward_more")
        }
        iv_screen.setOnClickListener {
            // Any sortOrder other than "latest" preselects the second option; choosing an option
            // sets "latest" or "forward" and calls loadFeeds() without a page argument.
            val select = if (feedViewModel.sortOrder != "latest") 1 else 0
            context?.showSelections(
                iv_screen,
                listOf("最新发布", "最热转发"),
                select,
                { index ->
                    feedViewModel.sortOrder = if (index == 0) "latest" else "forward"
                    feedViewModel.loadFeeds()
                },
                {}
            )
        }
        // Same menu anchored to the sticky copy of the sort icon, so both share
        // feedViewModel.sortOrder.
        stickyScreen?.setOnClickListener {
            val select = if (feedViewModel.sortOrder != "latest") 1 else 0
            context?.showSelections(
                stickyScreen,
                listOf("最新发布", "最热转发"),
                select,
                { index ->
                    feedViewModel.sortOrder = if (index == 0) "latest" else "forward"
                    feedViewModel.loadFeeds()
                },
                {}
            )
        }
        rv_feed.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(context.dividerItemDecoration())
            isNestedScrollingEnabled = true
            val feeds = BaseAdapter<FeedContent>()
            // Before the shared binder runs, the image view is sized from the first image of the
            // first content item; items without one keep the holder's previous size.
            feeds.item(R.layout.item_feed, { _: FeedContent -> true }, { holder, content, position ->
                content.contents?.firstOrNull()?.data?.images?.firstOrNull()?.let {
                    setFeedImageSize(holder, it.width.toFloat() / it.height)
                }
                FeedItemBinder(this, this@DiscoverFragment)(holder as BaseAdapter.ViewHolder, content, position)
            }, null, { holder, content, position ->
                FeedItemClickAction(this, this@DiscoverFragment)(holder as BaseAdapter.ViewHolder, content, position)
            })
            adapter = feeds
            feedAdapter = feeds
        }
        feedViewModel.loadFeeds()
        // Only successes are handled; errors leave the list as it is.
        observe(feedViewModel.feeds) { rsp ->
            if (rsp is Resource.Success) {
                val feedList = rsp.data ?: return@observe
                feedTotal = feedList.totalElements
                if (feedList.totalElements == 0) {
                    rl_feed_head.visibility = View.GONE
                    rl_bottom.visibility = View.GONE
                } else {
                    // Page number 0 replaces the list, any later page is appended.
                    if (feedList.number == 0) {
                        feedAdapter.setData(feedList.content)
                    } else {
                        feedAdapter.add(feedList.content)
                    }
                    // last marks the final page, which stops further paging in the scroll listener
                    // and allows the footer.
                    bottomVisible = feedList.last
                }
            }
        }
    }

    /**
     * Whether the feed header is currently scrolled under the action bar; also reapplied when the
     * page becomes visible again.
     */
    private var headerPinned = false

    /**
     * True once the last feed page has loaded.
     */
    private var bottomVisible = false

    /**
     * Sets up the rank pager: one page per available rank type, rebuilt whenever a new rank list
     * arrives.
     */
    private fun setupRank() {
        tv_rank_more.setOnClickListener {
            context!!.startApplet("swan_ranking", "/pages/list/main", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
        }
        val rankAdapter = object : PagerAdapter() {
            var ranks: List<RankInfo> = emptyList()
                set(value) {
                    field = value
                    notifyDataSetChanged()
                }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun getCount(): Int = ranks.size

            override fun getPageTitle(position: Int): CharSequence? = ranks[position].type

            // Each page shows the user's own rank line and the top list. A rank above 99 shows as
            // "99+", and a point of 0.0 replaces the rank with "--", e.g. rank 150 with 12.5
            // points shows "99+".
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = LayoutInflater.from(context!!).inflate(R.layout.page_rank, container, false) as ViewGroup
                val selfRank = view.find<TextView>(R.id.self_rank)
                val rvIntegral = view.find<RecyclerView>(R.id.rv_integral)
                val llRankEmpty = view.find<LinearLayout>(R.id.ll_rank_empty)
                val tvRankEmpty = llRankEmpty.find<TextView>(R.id.tv_rank_empty)
                val info = ranks[position]
                var rank = if (info.personal.rank > 99) "99+" else info.personal.rank.toString()
                if (info.personal.point == 0.0) {
                    rank = "--"
                }
                // Interactive and forward points are shown as whole numbers by truncation, other
                // types through formatPoint.
                val point = when (info.type) {
                    RankType.INTERACTIVE.value, RankType.FORWARD.value -> info.personal.point.toInt().toString()
                    else -> formatPoint(info.personal.point)
                }
                when (info.type) {
                    RankType.INTERACTIVE.value -> {
                        selfRank.text = "您处于客户互动排行第${rank}名，客户互动得分为$point"
                        tvRankEmpty.text = "暂无排名，立即发布观点"
                        tvRankEmpty.highClick("发布观点") {
                            context!!.startApplet("adviser_zone", "/pages/tweet/tweet-create", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
                        }
                    }
                    RankType.FORWARD.value -> {
                        selfRank.text = "您处于转发排行第${rank}名，转发得分为$point"
                        tvRankEmpty.text = "暂无排名，立即转发文章"
                        tvRankEmpty.highClick("转发文章") {
                            context!!.startApplet("adviser_zone", "/pages/forward/forward", "fcid=${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}")
                        }
                    }
                    RankType.ADVISORY.value -> {
                        selfRank.text = "您处于咨询排行第${rank}名，工单积分为$point"
                        tvRankEmpty.text = "暂无排名，立即前往抢单"
                        tvRankEmpty.highClick("前往抢单") {
                            context!!.startActivity<OrderActivity>("orderGroup" to OrderGroup.GRAB.value)
                        }
                    }
                }
                // Colors the rank and point substrings inside the sentence.
                selfRank.color(rank, Color.parseColor("#ea4335"), true)
                selfRank.color(point, context!!.attrColor(R.attr.TP_color_normal), true)
                lateinit var activityAdapter: BaseAdapter<Any>
                rvIntegral.layoutManager = LinearLayoutManager(rvIntegral.context)
                rvIntegral.isNestedScrollingEnabled = false
                val topsAdapter = BaseAdapter<Any>()
                topsAdapter.item(R.layout.item_rank, fun(_: Any): Boolean = true, { _, _, _ -> })
                rvIntegral.adapter = topsAdapter
                activityAdapter = topsAdapter
                // With no top entries the empty view with its action link is shown and the
                // own-rank line is hidden.
                llRankEmpty.visibility = if (info.tops.isNullOrEmpty()) View.VISIBLE else View.GONE
                if (!info.tops.isNullOrEmpty()) {
                    activityAdapter.setData(info.tops)
                    selfRank.visibility = View.VISIBLE
                } else {
                    selfRank.visibility = View.GONE
                }
                container.addView(view)
                return view
            }

            override fun isViewFromObject(p0: View, p1: Any): Boolean = p0 === p1

            // POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged, so a new ranks list replaces stale pages.
            override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
        }
        viewpager.adapter = rankAdapter
        indicator.setViewPager(viewpager)
        walletViewModel.loadIntegralRanks()
        observe(walletViewModel.rankListResource) { rsp ->
            when (rsp) {
                is Resource.Success -> {
                    val data = rsp.data ?: emptyList()
                    // Pages always follow the order interactive, forward, advisory regardless of
                    // server order; missing types are skipped, so the pager may have 0 to 3 pages.
                    val interactive = data.firstOrNull { it.type == RankType.INTERACTIVE.value }
                    val forward = data.firstOrNull { it.type == RankType.FORWARD.value }
                    val advisory = data.firstOrNull { it.type == RankType.ADVISORY.value }
                    val list = mutableListOf<RankInfo>()
                    if (interactive != null) {
                        list.add(interactive)
                    }
                    if (forward != null) {
                        list.add(forward)
                    }
                    if (advisory != null) {
                        list.add(advisory)
                    }
                    rankAdapter.ranks = list
                    indicator.setCurrentItem(0)
                }
                is Resource.Error -> {
                    val message = rsp.message
                    if (message != null) {
                        toast(message)
                    }
                }
            }
        }
    }

    /**
     * Only stores the switches; nothing is redrawn here, so they take effect at the next worker
     * update, badge update or scroll event. Errors are ignored.
     */
    private fun fetchAppSwitch() {
        onDestroyDisposer.add(
            orderApi.appSwitch()
                .asyncIO()
                .subscribe({
                    appSwitch = it
                }) {}
        )
    }

    private var appSwitch: AppSwitch? = null
    private var noticeObserver: INotificationManager.Observer? = null

    /**
     * Order pushes, work order events, clue pushes and "notice" notifications all just refresh the
     * worker, which updates badges and visibility. The notification observer is kept so
     * onDestroyView can remove it.
     */
    private fun observeEvents() {
        onDestroyDisposer.add(
            RxBus.asObservable().ofType(PushOrder::class.java)
                .asyncIO()
                .subscribe {
                    workerAndSum()
                }
        )
        onDestroyDisposer.add(
            RxBus.asObservable().ofType(WorkOrderEvent::class.java)
                .asyncIO()
                .subscribe {
                    workerAndSum()
                }
        )
        onDestroyDisposer.add(
            RxBus.asObservable().ofType(PushClue::class.java)
                .asyncIO()
                .subscribe {
                    workerAndSum()
                }
        )
        val observer = object : INotificationManager.Observer {
            override fun onEvent(eventName: String?, data: Map<String, *>?) {
                workerAndSum()
            }
        }
        noticeObserver = observer
        FinoChatClient.getInstance().notificationManager.addObserver("notice", observer)
        // UpdateCommon rebuilds the function grid from the event's list and then refreshes the
        // worker so the new badges get counts.
        onDestroyDisposer.add(
            RxBus.asObservable().ofType(UpdateCommon::class.java)
                .subscribe { info ->
                    setupFunctions(info.common.toMutableList())
                    workerAndSum()
                }
        )
    }

    /**
     * Sets up the intent-notice ticker in ts_notice, whose TextViews are single-line.
     */
    private fun setupNotice() {
        ts_notice.setFactory {
            TextView(context).apply { setSingleLine() }
        }
        intentViewModel.loadIntentNotices()
        observe(intentViewModel.intentNotices) { rsp ->
            if (rsp is Resource.Success) {
                val data = rsp.data
                // The animator is restarted only when the list differs from the last one and is
                // non-empty; an empty list leaves the previous animation in place but hides the
                // row.
                if (data != null && intentNotices != data) {
                    intentNotices = data
                    if (data.isNotEmpty()) {
                        TextSwitcherAnimator(ts_notice, data.map { "您的客户${it.retailName}意向值提升到${it.intention}！" })
                            .start()
                    }
                }
            }
            rl_notice.visibility = if (intentNotices.isNotEmpty()) View.VISIBLE else View.GONE
            // Every emission, success or error, schedules the newbie guide 2 seconds later;
            // whether the notice row is visible shifts the guide's highlight positions.
            onDestroyDisposer.add(
                Observable.timer(2000, TimeUnit.MILLISECONDS).asyncIO().subscribe {
                    showNewbieGuide(intentNotices.isNotEmpty())
                }
            )
        }
    }

    /**
     * Triggers a worker and unread reload; results arrive through the workerUnReadLiveData
     * observer in onActivityCreated.
     */
    private fun workerAndSum() {
        workViewModel.refreshWorker()
    }

    /**
     * Both actions update the visible forward count before sharing: text "已转发5次" is parsed to 5
     * and becomes "已转发6次"; a hidden label is shown with data.referNo + 1.
     */
    fun showShareDialog(data: FeedContent, tvShare: TextView, res: FeedContent) {
        val shareToMoments = {
            if (tvShare.visibility == View.VISIBLE) {
                val count = tvShare.text.toString().substringAfter("已转发").substringBefore("次").toInt()
                tvShare.text = "已转发${count + 1}次"
            } else {
                tvShare.visibility = View.VISIBLE
                tvShare.text = "已转发${data.referNo + 1}次"
            }
            shareToWechat(data, res, false)
            StatisticsManager.onEvent("click", "discover_forward_wechat", "id" to data.id, "title" to (data.title ?: ""))
        }
        val shareToFriends = {
            if (tvShare.visibility == View.VISIBLE) {
                val count = tvShare.text.toString().substringAfter("已转发").substringBefore("次").toInt()
                tvShare.text = "已转发${count + 1}次"
            } else {
                tvShare.visibility = View.VISIBLE
                tvShare.text = "已转发${data.referNo + 1}次"
            }
            shareToWechat(data, res, true)
            StatisticsManager.onEvent("click", "discover_forward_friends", "id" to data.id, "title" to (data.title ?: ""))
        }
        // Opens the WeChat share sheet with both friend and Moments options enabled.
        ShareWechatFragment(true, true, shareToFriends, shareToMoments).show(childFragmentManager, "wechat")
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the worker 2 seconds after every resume.
        onDestroyDisposer.add(
            Observable.timer(2000, TimeUnit.MILLISECONDS).asyncIO().subscribe {
                workerAndSum()
            }
        )
    }

    override fun onDestroyView() {
        // Removes the notification observer before the view is destroyed so workerAndSum is no
        // longer triggered for this view.
        noticeObserver?.let {
            FinoChatClient.getInstance().notificationManager.removeObserver("notice", it)
        }
        noticeObserver = null
        super.onDestroyView()
    }

    /**
     * Time the page last became visible; 0 means never.
     */
    private var visibleSince = 0L

    private var hiddenSince = 0L

    /**
     * On hide, a stay event is sent when the page had been shown earlier, e.g. shown at 10_000 and
     * hidden at 70_000 gives a duration of 60_000 ms.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val now = System.currentTimeMillis()
        if (isVisibleToUser) {
            visibleSince = now
        } else {
            hiddenSince = now
            val since = visibleSince
            if (since != 0L && since < hiddenSince) {
                StatisticsManager.onEvent(
                    "stay", "discover_page",
                    "startTime" to since, "endTime" to hiddenSince, "duration" to hiddenSince - visibleSince
                )
            }
        }
        // Posted to run after the current message. When visible, the overlays are removed and
        // re-added so they end up last in the container and draw on top; when hidden they are
        // taken out of the shared root container.
        handler.post {
            if (isVisibleToUser) {
                stickyHeader?.let { it.isVisible = headerPinned && feedTotal != 0 }
                stickyPopup?.let { it.isVisible = headerPinned && feedTotal != 0 }
                stickyHeader?.let {
                    container?.removeView(it)
                    container?.addView(it)
                }
                stickyPopup?.let {
                    container?.removeView(it)
                    container?.addView(it)
                }
            } else {
                container?.removeView(stickyHeader)
                container?.removeView(stickyPopup)
            }
        }
        Log.d("DiscoverFragment", "isVisibleToUser: $isVisibleToUser")
    }

    @SuppressLint("WrongConstant")
    private fun showNewbieGuide(isGroup: Boolean) {
        // Without the notice row the highlighted areas sit 19dp higher.
        val offset = if (isGroup) 0 else 19
        val clueBuilder = HighlightOptions.Builder()
        clueBuilder.setRelativeGuide(RelativeGuide(R.layout.cover_clue, Gravity.RIGHT, requireActivity().dip(10)))
        clueBuilder.setOnClickListener { }
        val clueOptions = clueBuilder.build()
        val newbieBuilder = HighlightOptions.Builder()
        newbieBuilder.setRelativeGuide(RelativeGuide(R.layout.cover_newbie, Gravity.RIGHT, requireActivity().dip(10)))
        newbieBuilder.setOnClickListener { }
        val newbieOptions = newbieBuilder.build()
        val publishBuilder = HighlightOptions.Builder()
        publishBuilder.setRelativeGuide(RelativeGuide(R.layout.cover_publish, Gravity.NO_GRAVITY, requireActivity().dip(0)))
        publishBuilder.setOnClickListener { }
        val publishOptions = publishBuilder.build()

        // Highlight rectangles are fixed dp positions below the action bar, so they must match the
        // layout of fragment_discover.
        val clueRect = RectF(
            requireActivity().dip(10).toFloat(),
            requireActivity().dip(166 - offset).toFloat() + context!!.getActionBarSize(),
            requireActivity().dip(104).toFloat(),
            requireActivity().dip(219 - offset).toFloat() + context!!.getActionBarSize()
        )
        // Width is one fifth of the screen minus 20dp, one cell of the 5-column function grid;
        // e.g. 1080px at density 3 gives (1080 − 60) / 5 = 204px starting at 30px.
        val newbieRect = RectF(
            requireActivity().dip(10).toFloat(),
            requireActivity().dip(49 - offset).toFloat() + context!!.getActionBarSize(),
            requireActivity().dip(10).toFloat() + (context!!.resources.displayMetrics.widthPixels - requireActivity().dip(20)) / 5,
            requireActivity().dip(154 - offset).toFloat() + context!!.getActionBarSize()
        )
        // A 56dp circle centered horizontally, its bottom 12dp above the bottom of the activity
        // content view.
        val publishLeft = (context!!.resources.displayMetrics.widthPixels - requireActivity().dip(56)) / 2
        val publishRight = requireActivity().dip(56) + publishLeft
        val publishBottom = activity!!.window.findViewById<View>(Window.ID_ANDROID_CONTENT).height - requireActivity().dip(12)
        val publishTop = publishBottom - requireActivity().dip(56)
        val publishRect = RectF(publishLeft.toFloat(), publishTop.toFloat(), publishRight.toFloat(), publishBottom.toFloat())

        val page = GuidePage.newInstance()
        page.addHighLight(clueRect, HighLight.Shape.RECTANGLE, requireActivity().dip(5), clueOptions)
        page.addHighLight(newbieRect, HighLight.Shape.RECTANGLE, requireActivity().dip(5), newbieOptions)
        page.addHighLight(publishRect, HighLight.Shape.CIRCLE, requireActivity().dip(0), publishOptions)
        val builder = NewbieGuide.with(activity)
        builder.setLabel("swan")
        builder.setOnGuideChangedListener(object : OnGuideChangedListener {
            override fun onRemoved(controller: Controller?) {
                // When the guide closes, an experience worker who has never logged in is asked to
                // complete the personal profile.
                if (worker?.isExperience == true && worker?.everLogin == false) {
                    context!!.alert(Appcompat) {
                        title = "提示"
                        message = "完善个人资料，让客户更好地了解您"
                        positiveButton("完善资料") { startActivity<TrialPersonalDetailActivity>() }
                        negativeButton("跳过") { }
                    }.show()
                }
            }

            override fun onShowed(controller: Controller?) {}
        })
        builder.addGuidePage(page)
        builder.build().show()
    }

}
