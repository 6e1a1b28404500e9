package com.syvonix.finochat.model.contact

/** The signed-in user as a web page asks for it through the JS bridge. */
data class WebUserSession(
    val userId: String?,
    val accessToken: String?,
    val authorization: String?,
    val displayName: String,
    val appType: String?,
    val keyId: String?
)
