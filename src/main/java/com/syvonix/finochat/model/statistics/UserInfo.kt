/*
 * Carries the uid, account and from values that identify the user in a statistics request.
 */
package com.syvonix.finochat.model.statistics

data class UserInfo(val uid: String, val account: String, val from: String)
