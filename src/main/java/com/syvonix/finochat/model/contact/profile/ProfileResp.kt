package com.syvonix.finochat.model.contact.profile

/** A user's organisation profile; initialPass tells that the password is still the first one. */
data class ProfileResp(
    @JvmField val initialPass: Boolean,
    val gender: String?,
    val mobile: String?,
    val hotline: String?,
    val email: String?,
    val organization: Organization?,
    val employeeId: String?,
    val position: String?,
    val extras: Map<String, String>?,
    /** Whether the user's organisation lets its rooms be end-to-end encrypted. */
    val encryptFlag: Boolean = false
) {
    data class Organization(val type: String?, val items: List<Item>?)

    data class Item(val id: String?, val name: String)
}
