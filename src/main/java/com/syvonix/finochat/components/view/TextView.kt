/*
 * TextView extensions that color the first match of a substring or make it clickable, trim
 * trailing text at a symbol, reroute URL clicks and fill in a placeholder. The span helpers wrap
 * the current text in a SpannableString and set it back, and they change nothing when the
 * substring is absent.
 */
package com.syvonix.finochat.components.view

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.utility.utils.attrColor
import org.jetbrains.anko.browse

/**
 * Color high light string.
 *
 * @param high      high light string.
 * @param color     high light color.
 * @param bachFont  whether to use bold font.
 */
fun TextView.color(high: String, @ColorInt color: Int, bachFont: Boolean = false) {
    val value = this.text
    val start = value.indexOf(high)
    if (start != -1) {
        // Only the first occurrence is styled. For the text "Total 42" and high "42", start is 6
        // and end is 8, with end exclusive.
        val end = high.length + start
        val style = SpannableString(value)
        style.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val boldSpan = StyleSpan(Typeface.BOLD)
        if (bachFont) {
            style.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        this.text = style
    }
}

/**
 * Set High light can click.
 *
 * @param highLink high light string.
 * @param action callback.
 */
fun TextView.highClick(highLink: String, action: () -> Unit) {
    val value = this.text
    val start = value.indexOf(highLink)
    if (start != -1) {
        val end = highLink.length + start
        val clickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = this@highClick.context.attrColor(R.attr.TP_color_normal)
            }

            override fun onClick(view: View) {
                action()
            }
        }
        val style = SpannableString(value)
        style.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        this.text = style
        // Without LinkMovementMethod the TextView does not dispatch touches to the ClickableSpan,
        // so action would never run.
        this.movementMethod = LinkMovementMethod.getInstance()
    }
}

/**
 * Remove redundant symbol.
 *
 * @param symbol redundant symbol.
 */
fun TextView.removeRedundantSymbol(symbol: String) {
    val index = this.text.lastIndexOf(symbol)
    // Drops the last occurrence and everything after it, so "a,b,c" with "," becomes "a,b". A
    // match at index 0 is kept.
    if (index > 0) {
        val value = this.text.subSequence(0, index).toString()
        this.text = value
    }
}

/**
 * Replace url click behavior.
 *
 */
fun TextView.replaceUrlClickBehavior() {
    // Spans can only be swapped when the text is already stored as a Spannable; otherwise nothing
    // changes.
    val text = text as? Spannable ?: return

    urls.forEach { urlSpan ->
        val start = text.getSpanStart(urlSpan)
        val end = text.getSpanEnd(urlSpan)
        val flags = text.getSpanFlags(urlSpan)
        // The new span goes in at the same range and with the same flags, so only it handles
        // clicks.
        text.removeSpan(urlSpan)
        text.setSpan(object : URLSpan(urlSpan.url) {
            override fun onClick(widget: View) {
                // Both http and https links open in WebViewActivity, and other schemes go to
                // anko's browse.
                if (url.startsWith("http")) {
                    WebViewActivity.start(context, url)
                } else {
                    context.browse(url)
                }
            }
        }, start, end, flags)
    }
}

fun TextView.setContent(
    content: String?,
    default: String = "--"
) {
    // Null or empty content shows default, while whitespace-only content is shown as it is.
    text = if (content.isNullOrEmpty()) {
        default
    } else {
        content
    }
}
