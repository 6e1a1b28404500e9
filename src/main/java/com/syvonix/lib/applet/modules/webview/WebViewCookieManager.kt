/*
 * Expires the cookies of each given URL. It reads that URL's cookie string and overwrites every
 * name=value entry with an empty value dated 1970. The overwrite is written under the host, the
 * wildcard host and, for hosts with two or more dots, the parent domain.
 */
package com.syvonix.lib.applet.modules.webview

import android.net.Uri

import com.syvonix.lib.applet.client.FinAppTrace
import com.tencent.smtt.sdk.CookieManager

class WebViewCookieManager {

    private companion object {
        private const val TAG = "WebViewCookieManager"
    }

    // 获取顶级域名&二级域名&子域名
    private fun getDomainKeys(domain: String): HashSet<String> {
        val domainKeys = HashSet<String>()
        val uri = Uri.parse(domain)
        uri.host?.let {
            domainKeys.add(it)
            domainKeys.add(".$it") // 通配所有二级域名

            if (it.indexOf(".") != it.lastIndexOf(".")) { // 二级域名以上
                val topDomain =
                    it.substring(it.indexOf('.')) // eg: www.example.com 获取 .example.com
                domainKeys.add(topDomain)
            }
        }
        return domainKeys
    }

    private fun clearCookiesForUrl(url: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager?.let {
            val cookieString = it.getCookie(url)
            if (null != cookieString) {
                val cookies = cookieString.split(";")
                for (c in cookies) {
                    val cookieKV = c.split("=")
                    // Entries lacking "=" are skipped.
                    if (cookieKV.size < 2) continue
                    val domainKeys = getDomainKeys(url)
                    if (domainKeys.isEmpty()) continue
                    domainKeys.forEach { domain ->
                        it.setCookie(domain, "${cookieKV[0]}=; Expires=Mon, 1 Jan 1970 00:00:00 GMT")
                    }
                }
                // Persists the expirations to storage.
                it.flush()
            }
        }
    }

    fun removeCookies(domains: List<String>) {
        FinAppTrace.d(TAG, "removeCookies : $domains")
        for (domain in domains) {
            clearCookiesForUrl(domain)
        }
    }
}
