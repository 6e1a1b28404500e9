package com.syvonix.finochat.model.cgws

/** A web page's modal message (fin_showModal); action "close" closes the page with it. */
data class ShowModal(
    val content: String?,
    val action: String?
)
