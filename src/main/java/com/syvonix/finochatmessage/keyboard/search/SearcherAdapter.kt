/*
 * Shows knowledge-base search results in a RecyclerView, or a single hint row when nothing was
 * found or the network failed. updateResults stores the keyword, the source list and a state code,
 * then redraws everything, and getItemCount, getItemViewType and onBindViewHolder all branch on
 * that stored state. In the result state each row gets a text-only or image layout depending on
 * whether its source has an avatarUrl. Any other view type gets the error layout. Result rows turn
 * a Source into an Answer and report send, forward and row taps to the callback and listener set
 * beforehand.
 */
package com.syvonix.finochatmessage.keyboard.search

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Utils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.model.knowledge.Answer
import com.syvonix.finochatmessage.model.knowledge.Source
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.dip

internal class SearcherAdapter(private val context: Context) : RecyclerView.Adapter<SearcherAdapter.SearcherViewHolder>() {
    private val inflater = LayoutInflater.from(context)!!
    private var sources: List<Source>? = null
    private var keyword = ""
    private var callback: AnswerListener? = null
    private var listener: AnswerClickListener? = null
    /**
     * Starts at 0, which matches no state constant, so the list shows no rows until updateResults
     * is called.
     */
    private var state = 0
    private val emptyTextColor = Color.parseColor("#222222")
    private val highlightColor = context.attrColor(R.attr.TP_color_normal)

    private fun createTextHolder(group: ViewGroup): SearcherViewHolder {
        val view = inflater.inflate(R.layout.item_searcher_text, group, false)
        val holder = SearcherViewHolder(view).apply {
            caption = view.findViewById(R.id.searcher_caption)
            description = view.findViewById(R.id.searcher_description)
            send = view.findViewById(R.id.web_searcher_item_send)
            source = view.findViewById(R.id.searcher_time)
            forward = view.findViewById(R.id.searcher_card_forward)
        }
        // Computed once when the holder is created, so the forward icon shows only if chat
        // forwarding is on in the app config and the license feature isSwan is off; later changes
        // do not reach holders already created.
        val isForwardSwitchOpen =
                ServiceFactory.getInstance().options.appConfig.chat.forward && !FinoChatSDKCoreClient.getInstance()
                        .finoLicenseService().feature.isSwan
        holder.forward.visibility = if (isForwardSwitchOpen) View.VISIBLE else View.GONE
        return holder
    }

    /**
     * Used for the single not-found or network-error row, whose error layout supplies the image
     * view that the !! here expects. The click listener is removed so the hint row does nothing on
     * tap, and a 16dp top margin is written back into the row's layout params.
     */
    private fun bindHint(holder: SearcherViewHolder, hint: Int, text: CharSequence) {
        holder.image!!.let {
            Glide.with(it.context)
                    .load(hint)
                    .into(holder.image!!)
        }
        holder.caption.text = text
        val itemView = holder.itemView
        itemView.setOnClickListener(null)
        val params = itemView.layoutParams as RecyclerView.LayoutParams
        params.setMargins(0, context.dip(16), 0, 0)
        itemView.layoutParams = params
    }

    private fun createImageHolder(group: ViewGroup): SearcherViewHolder {
        val result = inflater.inflate(R.layout.item_searcher_img, group, false)
        val holder = SearcherViewHolder(result).apply {
            caption = result.findViewById(R.id.searcher_caption)
            description = result.findViewById(R.id.searcher_description)
            send = result.findViewById(R.id.web_searcher_item_send)
            source = result.findViewById(R.id.searcher_time)
            forward = result.findViewById(R.id.searcher_card_forward)
            image = result.findViewById(R.id.searcher_img)
        }
        val isForwardSwitchOpen =
                ServiceFactory.getInstance().options.appConfig.chat.forward && !FinoChatSDKCoreClient.getInstance()
                        .finoLicenseService().feature.isSwan
        holder.forward.visibility = if (isForwardSwitchOpen) View.VISIBLE else View.GONE
        return holder
    }

    private fun bindResult(holder: SearcherViewHolder, position: Int) {
        with(sources!![position]) {
            val dateString = DateFormatter.getInstance().formatDate(updateTime)
            val answer = Answer(standardQuestion, nickname, answer, avatarUrl, detailUrl)
            holder.caption.text =
                    Utils.highLight(highlightColor, answer.title, keyword)
            // The source line is a fixed label, four spaces, then the formatted update time.
            holder.source.text = "知识库" + "    " + dateString
            holder.description.text = answer.description
            // The callback and listener are dereferenced with !! on tap, so setCallback and
            // setListener must be called before a result row can be clicked.
            holder.send.setOnClickListener { callback!!.onAnswerSent(answer) }
            holder.forward.setOnClickListener {
                callback!!.onAnswerForwarded(answer)
            }
            holder.itemView.setOnClickListener { listener!!.onAnswerClick(answer) }
            // Text-only holders leave image null, so no image is loaded for them.
            holder.image?.let {
                ImageLoaders.chatMsgLoader().loadUrlImage(context,answer.thumbnail,it)
            }
        }
    }

    private fun createErrorHolder(group: ViewGroup): SearcherViewHolder {
        val view = inflater.inflate(R.layout.item_searcher_error_tips, group, false)
        val holder = SearcherViewHolder(view).apply {
            caption = view.findViewById(R.id.searcher_caption)
            image = view.findViewById(R.id.iv_searcher_img)
        }
        return holder
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): SearcherViewHolder {
        // viewType comes from getItemViewType: 1 and 2 pick the result layouts; -1, -2 and any
        // other value get the error layout.
        return when (viewType) {
            STATE_RESULT_TEXT_ONLY -> {
                createTextHolder(parent)
            }
            STATE_RESULT_WITH_IMAGE -> {
                createImageHolder(parent)
            }
            else -> createErrorHolder(parent)
        }
    }


    override fun onBindViewHolder(holder: SearcherViewHolder, position: Int) {
        // Branches on the adapter's state rather than the holder's view type, so image rows in the
        // result state also go through bindResult.
        val type = state


        when (type) {
            STATE_NOT_FOUND -> {
                // Keywords longer than six characters are cut and given an ellipsis, e.g.
                // "abcdefgh" becomes "abcdef...", and that shortened text is what gets
                // highlighted.
                val dest = if (keyword.length > 6) keyword.substring(0, 6) + "..." else keyword
                val text = "没有找到与 \"$dest\" 相关的内容"
                val content = Utils.highLight(emptyTextColor, text, dest)
                bindHint(holder, R.drawable.ic_noresult, content)
            }
            STATE_NETWORK_ERROR -> {
                val content = context.getText(R.string.fino_emotion_kb_network_error)
                bindHint(holder, R.drawable.ic_network_error, content)
            }
            STATE_RESULT_TEXT_ONLY -> {
                bindResult(holder, position)
            }
            else -> {
            }
        }
    }

    /**
     * Only the result state is split per row: an empty or null avatarUrl gives 1 (text layout),
     * otherwise 2 (image layout). Error states pass through unchanged, so onCreateViewHolder picks
     * the error layout.
     */
    override fun getItemViewType(position: Int): Int {
        var type = state
        if (type == STATE_RESULT_TEXT_ONLY) {
            if (TextUtils.isEmpty(sources!![position].avatarUrl)) {
                type = STATE_RESULT_TEXT_ONLY
            } else {
                type = STATE_RESULT_WITH_IMAGE
            }
        }
        return type
    }

    fun setListener(listener: AnswerClickListener) {
        this.listener = listener
    }

    fun setCallback(callback: AnswerListener) {
        this.callback = callback
    }

    /**
     * The error holder sets only caption and image, leaving the other lateinit fields
     * uninitialized, and the text holder leaves image null.
     */
    class SearcherViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        lateinit var caption: TextView
        var image: ImageView? = null
        lateinit var source: TextView
        lateinit var description: TextView
        lateinit var send: TextView
        lateinit var forward: ImageView
    }

    interface AnswerClickListener {
        fun onAnswerClick(answer: Answer)
    }

    /**
     * The result state shows one row per source, and sources must be non-null then. The not-found
     * and network-error states show exactly one hint row, and any other state, including the
     * initial 0, shows none.
     */
    override fun getItemCount(): Int {
        val type = state
        return when (type) {
            STATE_RESULT_TEXT_ONLY -> sources!!.size
            STATE_NOT_FOUND, STATE_NETWORK_ERROR -> 1
            else -> 0
        }
    }

    /**
     * All three values are replaced together before the full redraw.
     */
    fun updateResults(result: List<Source>?, keyword: String, state: Int) {
        this.state = state
        sources = result
        this.keyword = keyword
        notifyDataSetChanged()
    }

    companion object {
        private const val STATE_NETWORK_ERROR = -2
        private const val STATE_NOT_FOUND = -1
        private const val STATE_RESULT_TEXT_ONLY = 1
        private const val STATE_RESULT_WITH_IMAGE = 2
    }
}
