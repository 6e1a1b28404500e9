/*
 * Groups a task id and fcid with a noticeTime held as a Long.
 */
package com.syvonix.finowork.model

data class TaskDelayReq(val taskId: String, val fcid: String, val noticeTime: Long)
