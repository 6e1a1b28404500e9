/*
 * Turns a search-result Event into display-ready data: its ids and sender, a formatted timestamp,
 * the parsed Message, and the message body with every highlight term colored.
 */
package com.syvonix.finochat.finosearch.model

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.syvonix.finochat.components.text.summaryTsToString
import com.syvonix.finochat.finosearch.R
import com.syvonix.utility.utils.attrColor
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

class EventLite(event: Event, val context: Context) {
    val sender = event.sender
    val roomId = event.roomId
    val eventId = event.eventId
    val ts: String? = summaryTsToString(context, event.originServerTs)

    /**
     * Declared before highlight because property initializers run in order and textHighlight reads
     * message.body.
     */
    val message: Message = JsonUtils.toMessage(event.content)

    // 高亮字符串
    val highlight: SpannableStringBuilder = textHighlight(
        context,
        message.body,
        event.highlights
    )

    private fun textHighlight(
        context: Context,
        text: String,
        highlights: ArrayList<String>
    ): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(text)
        highlights.forEach {
            val target = it.trim()
            // Matching ignores case, so the term "Fin" colors both "fin" and "FIN", and each span
            // covers the trimmed term's length.
            var index: Int = text.indexOf(target, 0, true)
            if (index > -1) {
                while (index > -1) {
                    spannable.setSpan(
                        ForegroundColorSpan(context.attrColor(R.attr.TP_color_normal)),
                        index,
                        index + target.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Resuming at index + 1 keeps overlapping hits: the term "aa" in "aaa" colors
                    // the ranges 0–2 and 1–3.
                    index = text.indexOf(target, index + 1, true)
                }

            }
        }
        return spannable
    }
}
