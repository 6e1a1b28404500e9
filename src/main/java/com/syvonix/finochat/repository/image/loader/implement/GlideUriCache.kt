/*
 * Glide model URL that turns a content reference into a fetchable address. It caches the image
 * under a key stripped of auth parameters, so a changed token does not trigger a refetch. The
 * constructor resolves the address through getUrl before GlideUrl receives it.
 */
package com.syvonix.finochat.repository.image.loader.implement

import com.bumptech.glide.load.model.GlideUrl
import com.syvonix.finochat.components.text.removeQueryParams
import com.syvonix.finochat.services.ServiceFactory

class GlideUriCache
@JvmOverloads constructor(url: String?, thumbnail: Boolean = true, type: String? = null, dstWidth: Int = 400, dstHeight: Int = 300) : GlideUrl(getUrl(url, thumbnail, type, dstWidth, dstHeight)) {

    // Cache by URL without the auth query parameters
    override fun getCacheKey(): String {
        val url = this.toStringUrl()
        return removeQueryParams(url, listOf("jwt", "access_token"))
    }

    companion object {

        fun getUrl(url: String?, thumbnail: Boolean = true, type: String? = null, dstWidth: Int = 400, dstHeight: Int = 300): String? {
            val homeServerConfig = ServiceFactory.getInstance().sessionManager.currentSession?.homeServerConfig
            // With no URL or no session, the literal NullContentUrl is returned rather than null.
            return if (url == null || homeServerConfig == null) {
                "NullContentUrl"
            } else {
                val contentManager = ServiceFactory.getInstance().sessionManager.currentSession!!.contentManager
                if (url.startsWith("mxc://")) {
                    if (thumbnail) contentManager.getDownloadableThumbnailUrl(url, dstWidth, dstHeight, "scale") else contentManager.getDownloadableUrl(url, false, false)
                } else if (url.startsWith("file://") || url.startsWith("http")) {
                    url
                } else {
                    // Any other string is treated as a netdisk id. For example, abc with thumbnail
                    // and type img gives homeserverUri, then apiPrefix, then
                    // netdisk/thumbnail/abc?type=img. Without thumbnail it gives
                    // netdisk/download/abc, and type is ignored.
                    homeServerConfig.homeserverUri.toString() + ServiceFactory.getInstance().options.apiPrefix + "netdisk/" + if (thumbnail) "thumbnail/$url${if (type.isNullOrEmpty()) "" else "?type=$type"}" else "download/$url"

                }
            }
        }
    }
}
