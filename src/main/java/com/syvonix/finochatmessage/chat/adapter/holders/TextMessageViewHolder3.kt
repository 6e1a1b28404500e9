/*
 * Binds a chat text message into one TextView of a list row. The text comes from the event's
 * display form. An undecryptable encrypted event can get an appended link that re-requests its
 * key, and signals of type "#" become room links. The text is then either rendered as markdown, or
 * set as plain text with auto-linking, dollar highlighting and routed URL spans. When the license
 * feature and message flag allow, stock mentions are found asynchronously and their spans are
 * added to the same Spannable before the text is set again. Each bind disposes the previous stock
 * subscription and rebuilds the selection helper, and the adapter tracks which holder owns the
 * current text selection.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.SpannableContext
import com.syvonix.finochat.components.utils.gson.asString
import com.syvonix.finochat.components.utils.markwon
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.canEnterRoom
import com.syvonix.finochat.repository.matrix.hasFlag
import com.syvonix.finochat.repository.stock.StockManager
import com.syvonix.finochat.repository.stock.StockMark
import com.syvonix.finochat.router.FinoRouter
import com.syvonix.finochat.router.StaticUrls
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.selectabletexthelper.OnShowMenuListener
import com.syvonix.utility.utils.selectabletexthelper.SelectableTextHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.browse
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.Signal
import org.gallarel.androidsdk.util.EventDisplay
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log

@SuppressLint("CheckResult")
class TextMessageViewHolder3(itemView: View) : CommonInfoViewHolder(itemView) {

    /**
     * Receives every span built here; the LinkMovementMethod set in init is what lets its
     * ClickableSpans react to taps.
     */
    private val messageBody: TextView
    private val selectedColor: Int
    private val cursorHandleColor: Int
    /**
     * The stock lookup started by the last bind, disposed on the next bind so a late result cannot
     * rewrite a recycled view that now shows another row.
     */
    private var textDisposable: Disposable? = null
    /**
     * Readable from outside so the adapter's previously selected holder can have its selection
     * cancelled in onContentLongClick.
     */
    var textHelper: SelectableTextHelper? = null
        private set

    /**
     * Set in onBind before the selection helper is built, so the menu listener's non-null
     * assertion holds once a row has been bound.
     */
    private var currentRow: MessageRow? = null

    /**
     * Supplies the label text for the clickable key re-request link appended in onBind.
     */
    private object ReRequestKeyLabel: () -> String {

        override fun invoke(): String {
            return "重新请求秘钥"
        }

    }

    init {
        messageBody = itemView.findViewById(R.id.msg_body)
        messageBody.movementMethod = LinkMovementMethod.getInstance()

        selectedColor = ContextCompat.getColor(mContext, R.color.selected_blue)
        cursorHandleColor = ContextCompat.getColor(mContext, R.color.cursor_handle_color)
    }

    /**
     * Swaps each URLSpan in the current text for a RouterUrlSpan with the same start, end and
     * flags. It only acts when the text is Spannable, so it must run after setText has linkified
     * the text.
     */
    private fun applyUrlSpans(view: TextView, row: MessageRow) {
        val styledText = view.text
        if (styledText is Spannable) {
            for (us in view.urls) {
                val start = styledText.getSpanStart(us)
                val end = styledText.getSpanEnd(us)
                val flags = styledText.getSpanFlags(us)
                val url = us.url
                // Removing first keeps a URL from being handled by both the old and the new span.
                styledText.removeSpan(us)
                styledText.setSpan(RouterUrlSpan(url, view, row), start, end, flags)
            }
        }
    }

    private class RouterUrlSpan(url: String,
                                private val view: TextView,
                                private val row: MessageRow): URLSpan(url) {

        override fun onClick(widget: View) {
            val urlValue = this.url
            // "http" also matches https, so web links go through FinoRouter; any other scheme,
            // such as mailto from email linkify, goes to Anko's browse.
            if (urlValue.startsWith("http")) {
                FinoRouter.navigate(view.context, this.url, name = null)
            } else {
                view.context.browse(this.url)
            }
        }

    }

    /**
     * For the "$" format, the text between two "$" signs is shown in red and the signs are removed.
     */
    private fun highlightDollarSpans(view: TextView, message: Message) {
        // Example: "ab$cd$ef" splits into "ab", "cd" and "ef", so start=2 and end=4. The second
        // "$" at index 5 is deleted first, so the first "$" at index 2 is still at the same index.
        // The result is "abcdef" with "cd" (2..4) in red.
        if (message.format == "$") {
            val text = view.text
            val splitted = text.split(Regex("\\$"))
            // Only exactly two "$" signs give three pieces; with none, one or more than two, the
            // text is left unchanged.
            if (splitted.size == 3) {
                val start = splitted[0].length
                val end = splitted[0].length + splitted[1].length
                val spannableStringBuilder = SpannableStringBuilder(text)
                spannableStringBuilder.delete(end + 1, end + 2)
                spannableStringBuilder.delete(start, start + 1)
                spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_ff0000)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.text = spannableStringBuilder
            }
        }
    }

    /**
     * The helper's own click, long-click, touch and scroll handling is off, because the holder
     * forwards touches and long clicks itself. Showing the menu reports its point to the item
     * listener as a row touch.
     */
    private fun setupTextSelection() {
        textHelper = SelectableTextHelper.Builder(messageBody)
                .setHandleClick(false)
                .setHandleLongClick(false)
                .setHandleTouch(false)
                .setHandleScroll(false)
                .setSelectedColor(selectedColor)
                .setCursorHandleSizeInDp(20f)
                .setCursorHandleColor(cursorHandleColor)
                .setOnShowMenuListener(object : OnShowMenuListener {
                    override fun onShowMenu(x: Int, y: Int, selectText: String) {
                        val point = PointF(x.toFloat(), y.toFloat())
                        mMessageItemListener?.onRowTouch(mAdapter, itemView, point, currentRow!!, adapterPosition)
                    }

                    override fun onHideMenu() {}
                }).build()
    }

    /**
     * Markdown messages get a white bubble with a grey stroke; every other format keeps the base
     * class colours.
     */
    override fun initMsgBubbleColor(row: MessageRow) {
        val message = JsonUtils.toMessage(row.event.content)
        if (message.format == "markdown") {
            bubbleColor = Color.WHITE
            bubbleStrokeColor = 0xFFCFCFCF.toInt()
        } else {
            super.initMsgBubbleColor(row)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(row: MessageRow) {
        super.onBind(row)

        // Stops the previous row's stock lookup before this row's state replaces it.
        textDisposable?.dispose()
        currentRow = row

        // The old helper is destroyed and a new one is built on every bind, so it always wraps
        // this row's text and currentRow.
        textHelper?.destroy()
        setupTextSelection()

        val message = JsonUtils.toMessage(row.event.content)

        messageBody.maxWidth = maxContentWidth(row)

        val eventDisplay = EventDisplay(mContext, row.event, row.roomState)
        var textDisplay: Spannable = SpannableString.valueOf(eventDisplay.textualDisplay)

        // The link is appended only when the event has a session id, its crypto error is
        // UNKNOWN_INBOUND_SESSION_ID, and that session id is not yet in seenEventIds. In every
        // other case with a session id, the id is removed, so a later failure of that session
        // shows the link again.
        if (row.event.type == "m.room.encrypted") {
            val event = row.event
            val sessionId = event.getSessionId()

            if (sessionId == null
                    || event.cryptoError?.errcode != "UNKNOWN_INBOUND_SESSION_ID") {
                if (sessionId != null) {
                    if (mAdapter.seenEventIds.contains(sessionId)) mAdapter.seenEventIds.remove(sessionId)
                }
            } else if (!mAdapter.seenEventIds.contains(sessionId)) {
                val spannableContext = SpannableContext()
                // Builds a new Spannable of the original text, a newline and the clickable label.
                // textDisplay is reassigned, so later room and stock spans go onto the combined
                // text.
                textDisplay = with(spannableContext) {
                    +textDisplay + "\n" + click({
                        // Recording the session id before the request hides the link on later
                        // binds of any event from the same session.
                        mAdapter.seenEventIds.add(sessionId)
                        mSession.crypto.requestKeysForEvent(row.event)
                        mContext.alert { SentKeyRequestDialog.INSTANCE.invoke(this) }.show()
                        mAdapter.setFocusedRow(row)
                    }, text = ReRequestKeyLabel)
                }
            }
        }

        //行情助手转换
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isKeyboardStockPlugin()
                && (message.hasFlag(1))) {
            // Stocks are looked up on an io thread and their spans are added to the same
            // textDisplay on the main thread. Non-markdown text is then set again so the new spans
            // show, and URL spans are replaced again because setting text linkifies anew.
            textDisposable = StockManager.findStocks(row.event.eventId, textDisplay)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(StockMarkMapper(textDisplay, row))
                    .subscribe({
                        if (message.format != "markdown") {
                            messageBody.text = textDisplay
                            highlightDollarSpans(messageBody, message)
                            applyUrlSpans(messageBody, row)
                        }
                    }, StockErrorLogger)
        }

        //话题内链也需要判断权限进房
        if (message?.signals != null) {
            // The range check keeps setSpan from going out of bounds. For example, with a text of
            // length 10, a signal spanning 3..12 is skipped.
            for (signal in message.signals) {
                if (signal.type == "#"
                        && signal.start >= 0
                        && signal.start <= signal.end
                        && signal.end <= textDisplay.length) {
                    textDisplay.setSpan(RoomLinkSpan(signal), signal.start, signal.end, (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))
                }
            }
        }

        if (message.format == "markdown") {
            // Auto-linking is turned off so setting the markdown does not linkify the result
            // again.
            messageBody.autoLinkMask = 0
            markwon(mContext).setMarkdown(messageBody, textDisplay.toString())
        } else {
            // The mask is set before the text so setText creates the URLSpans. applyUrlSpans runs
            // last because highlightDollarSpans sets the text again, which linkifies anew.
            messageBody.autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
            messageBody.text = textDisplay
            highlightDollarSpans(messageBody, message)
            applyUrlSpans(messageBody, row)
        }
    }

    /**
     * val is either a JSON object with roomId and, optionally, inviter, or a plain room id string.
     * If the room can be entered, the room activity opens with CLEAR_TOP; otherwise the channel
     * introduction opens with the inviter.
     */
    private inner class RoomLinkSpan(private val signal: Signal): ClickableSpan() {
        override fun onClick(widget: View) {
            val jsonElement = signal.`val`
            val valObj = if(jsonElement?.isJsonObject == true) jsonElement.asJsonObject else null
            // Falls back to reading val as a string when there is no object or it has no roomId.
            val roomId = valObj?.get("roomId").asString() ?: signal.`val`.asString
            val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()
            if (session.canEnterRoom(roomId)) {
                ARouter.getInstance().build("/finoroom/roomActivity")
                        .withString("roomId", roomId)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation(mContext)
            } else {
                val inviter = valObj?.get("inviter").asString()
                ARouter.getInstance().build("/finoroom/channelIntroductionActivity")
                        .withString("roomId", roomId)
                        .withString("inviteUserId", inviter)
                        .withBoolean("isQrCode", true)
                        .navigation()
            }
        }

    }

    /**
     * Runs on the main thread after observeOn and adds a span for each mark to the shared
     * Spannable in place. It returns Unit, so the subscriber only has to set the text again.
     */
    private inner class StockMarkMapper(private val spannable: Spannable, private val row: MessageRow
    ): Function<List<StockMark>, Unit> {

        override fun apply(t: List<StockMark>) {
            createStockSpans(t)
        }

        private fun createStockSpans(list: List<StockMark>) {
            for (stockMark in list) {
                spannable.setSpan(
                        StockDetailSpan(stockMark), stockMark.start,
                        stockMark.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        private inner class StockDetailSpan(private val mark: StockMark) : ClickableSpan() {

            override fun onClick(widget: View) {
                // The detail URL template is filled with the stock code twice and then the market,
                // and opened with the stock detail title and this event's room id.
                WebViewActivity.start(
                        mContext,
                        String.format(StaticUrls.INSTANCE.getSTOCK_DETAIL_URL(), mark.stock?.code, mark.stock?.code, mark.stock?.market),
                        mContext.getString(R.string.stock_detail),
                        1,
                        row.event.roomId
                )
            }

        }

    }

    /**
     * Handles the stream's errors so a failed lookup is only logged, and the text simply shows
     * without stock spans.
     */
    private object StockErrorLogger : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            Log.e("TextViewHolder", "findStock:${error.message}")
        }

    }

    /**
     * Cancels the selection of the previously selected holder, which may be this one, selects all
     * of this text, and records this holder. Returning true consumes the long click.
     */
    override fun onContentLongClick(i: Int, j: Int): Boolean {
        mAdapter.selectedTextHolder?.textHelper?.cancelSelect()
        textHelper?.showSelectAll()
        mAdapter.selectedTextHolder = this
        return true
    }

    override fun onContentTouch(i: Int, j: Int) {
        // Passes the touch coordinates to the selection helper, whose own touch handling is
        // disabled.
        textHelper?.setPosition(i, j)
    }
}
