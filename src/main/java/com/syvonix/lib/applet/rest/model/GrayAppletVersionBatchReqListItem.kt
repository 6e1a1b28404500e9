/*
 * One batch-request entry, pairing an appId with its config key-value list.
 */
package com.syvonix.lib.applet.rest.model

data class GrayAppletVersionBatchReqListItem (
    val appId: String,
    val confList: List<GrayAppletVersionConfig>
)
