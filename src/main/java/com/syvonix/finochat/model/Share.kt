/*
 * Records one share action from one id to another; resourceId, contentId and shareViewName may be
 * null, and shareViewName defaults to null when omitted.
 */
package com.syvonix.finochat.model

data class Share(
    // 分享动作id
    val id: String,
    val staffId: String,
    // 分享者id
    val from: String,
    // 接收者id
    val to: String,
    val type: String,
    val resourceId: String?,
    val contentId: String?,
    // 被分享的View的类名
    val shareViewName: String?=null
)
