/*
 * Builds an AppletSearchResult for one Applet, filling in the search keyword plus the applet's
 * logo, name, description and app id.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finoapplet.finoappletapi.Applet
import com.syvonix.finochat.finosearch.model.AppletSearchResult

internal class AppletToSearchResult(private val keyword: String, private val extra: String?) : (Applet) -> AppletSearchResult {
    override fun invoke(it: Applet): AppletSearchResult {
        return AppletSearchResult(
                keyword,
                extra ?: "",
                it.logo,
                it.name,
                it.desc,
                "",
                it.appId
        )
    }

}
