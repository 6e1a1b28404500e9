/*
 * Gson maps the nullable flags to the dotted keys notice.rush and notice.dispatch.
 */
package com.syvonix.finocustomerservice.model

import com.google.gson.annotations.SerializedName

data class NoticeReq(
        @SerializedName("notice.rush") val rush: Boolean?,
        @SerializedName("notice.dispatch") val dispatch: Boolean?
)
