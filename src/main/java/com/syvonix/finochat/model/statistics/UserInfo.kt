package com.syvonix.finochat.model.statistics

/**
 * All three fields are non-null strings, named in snake_case like StatisticsReq.
 */
data class UserInfo(val user_id: String, val tid: String, val app_type: String)
