/*
 * Groups a task id, fcid and status string; needNotice defaults to 0.
 */
package com.syvonix.finowork.model

data class StatusReq(val taskId: String, val fcid: String, val status: String, val needNotice: Int = 0)
