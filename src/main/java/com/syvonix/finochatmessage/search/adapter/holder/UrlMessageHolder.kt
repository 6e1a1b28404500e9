/*
 * Binds one search-result row for a link message: a preview image, a title, the domain, the
 * sender, the date and an optional month header. Tapping the row hides the keyboard and opens the
 * link in WebViewActivity, falling back to the message body whenever the link metadata lacks a
 * URL.
 */
package com.syvonix.finochatmessage.search.adapter.holder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.components.text.summaryTsToString
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochatmessage.R
import com.syvonix.utility.utils.hideSoftInput
import com.makeramen.roundedimageview.RoundedImageView
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.JsonUtils

class UrlMessageHolder(itemView: View) : BaseResultViewHolder(itemView) {

    private val avatar = itemView.findViewById<RoundedImageView>(R.id.image)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)
    private val monthView = itemView.findViewById<TextView>(R.id.month)
    private val nameView = itemView.findViewById<TextView>(R.id.name)
    private val dateView = itemView.findViewById<TextView>(R.id.date)

    /**
     * The default link drawable doubles as placeholder and error image, so a slow or failed
     * preview load still shows it.
     */
    private val requestOptions: RequestOptions = RequestOptions()
            .placeholder(R.drawable.def_url_image)
            .error(R.drawable.def_url_image)

    override fun bind(result: Event, month: String?) {
        val message = JsonUtils.toUrlMessage(result.content)

        val info = message.info

        // Without info or with an empty image URL, the default drawable is loaded using the avatar
        // options instead of the preview options.
        val r = if (info == null || TextUtils.isEmpty(info.image)) {
            Glide.with(itemView.context).load(R.drawable.def_url_image).apply(ImageOptions.userAvatarOptions)
        } else {
            Glide.with(itemView.context).load(message.info.image).apply(requestOptions)
        }

        r.into(avatar)


        // Falls back to the body when info is null or its title is null.
        val title = info?.title ?: message.body
        titleView.text = title

        // When info is missing the description is set to an empty string, which clears any text
        // left from a previous row.
        val description = info?.domain ?: ""
        descriptionView.text = description

        val name = BaseResultViewHolder.Companion.getSenderName(result.sender)
        val date = summaryTsToString(itemView.context, result.originServerTs)

        nameView.text = name
        dateView.text = date
        if (month.isNullOrEmpty()) {
            monthView.visibility = View.GONE
        } else {
            monthView.visibility = View.VISIBLE
            monthView.text = month
        }

        itemView.setOnClickListener {
            val context = itemView.context as Activity
            context.hideSoftInput()
            // Uses the body as the address when info is missing or its url is empty, so a plain
            // pasted link still opens.
            val url = if (message.info == null || TextUtils.isEmpty(message.info.url)) {
                message.body
            } else {
                message.info.url
            }
            WebViewActivity.start(context, url)
        }

    }
}
