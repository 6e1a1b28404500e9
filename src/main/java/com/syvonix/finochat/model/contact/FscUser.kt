package com.syvonix.finochat.model.contact

/** A staff member whose phone or hotline an incoming call is matched against. */
data class FscUser(
    val name: String?,
    val position: String?,
    val phone: String?,
    var hotline: String?
)
