/*
 * Embeds a web page in a chat row. onBind loads the message's URL when it is http or https and a
 * blank page otherwise. It then installs a client that keeps that URL inside the row, sends phone
 * links to the dialer and opens other web links in a separate web view screen.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochatmessage.R
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.util.JsonUtils

class WebViewViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    val webView = itemView.findViewById<WebView>(R.id.webView)!!

    init {
        // These settings are applied once per holder because the WebView is reused across binds.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }

    override fun onBind(row: MessageRow) {
        super.onBind(row)
        val message = JsonUtils.toWebViewMessage(row.event.content)
        if (isWebUrl(message.url)) {
            webView.loadUrl(message.url)
        } else {
            webView.loadUrl("about:blank")
        }
        // A new client is made on every bind so that it captures this row's message URL for the
        // comparison below.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView.invalidate()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return when {
                    url.startsWith("tel:") -> {
                        mContext.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                        true
                    }
                    // This case is checked before the generic http case, so only the message's own
                    // URL reloads in place and any other link opens a new screen.
                    url == message.url && isWebUrl(url) -> {
                        view.loadUrl(url)
                        true
                    }
                    url.startsWith("http:") || url.startsWith("https:") -> {
                        WebViewActivity.start(mContext, url)
                        true
                    }
                    else -> super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    private fun isWebUrl(url: String?): Boolean {
        val scheme = url?.let { Uri.parse(it).scheme } ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }
}
