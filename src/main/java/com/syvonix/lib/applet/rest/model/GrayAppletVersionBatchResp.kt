/*
 * Batch reply; succDataList is nullable, so callers must handle a missing list.
 */
package com.syvonix.lib.applet.rest.model

data class GrayAppletVersionBatchResp (
    val succDataList: List<FinStoreApp>?
)
