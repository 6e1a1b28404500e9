/*
 * The page id and path of a page_show event; Gson writes these field names as JSON keys.
 */
package com.syvonix.lib.applet.modules.report.model

internal data class PageShowEventPayload(
    private val page_id: String,
    private val path: String
) : EventPayload()
