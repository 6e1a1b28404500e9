/*
 * Request carrying a user and applet pair, with a timestamp, uuid and signature.
 */
package com.syvonix.finoapplet.model

data class CollectReq(val userId: String, val appId: String, val timestamp: Long, val uuid: String, val sign: String)
