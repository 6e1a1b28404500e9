/*
 * Carries two nullable notice flags, rush and dispatch.
 */
package com.syvonix.finochat.model.swan

import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes these fields under the dotted keys notice.rush and notice.dispatch; with
 * default Gson settings, a null field is left out when serialized.
 */
data class NoticeReq(
        @SerializedName("notice.rush")
        val rush: Boolean?,
        @SerializedName("notice.dispatch")
        val dispatch: Boolean?)
