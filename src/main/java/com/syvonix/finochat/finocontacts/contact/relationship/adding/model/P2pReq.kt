/*
 * Describes a request by method, url and target domain, with an optional JSON body that defaults
 * to null.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.model

import com.google.gson.JsonElement

data class P2pReq(
        val method: String,
        val url: String,
        val domain: String,
        val jsonBody: JsonElement? = null
) {
    companion object {
        private const val FEDERATION_HOST = "http://directory-service.example:3000/"
        /**
         * %s takes the filter value; FEDERATION_HOST ends with a slash, so the path joins without
         * adding one.
         */
        const val FEDERATION_SEARCH = "${FEDERATION_HOST}api/v1/messenger/directory/manager/staff/p2p/serarch?filter=%s"
    }
}
