package com.syvonix.finochat.model.contact

/** The name and description a user gives a contact. */
data class Remark(
    val remarkName: String?,
    val desc: String?
)
