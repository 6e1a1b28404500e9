package com.syvonix.finochat.model.jsbridge

/** A web page's confirm dialog (fin_showPromptModal); confirmAction "CLOSE" closes the page. */
data class PromptModel(
    val title: String?,
    val content: String?,
    val showCancel: Boolean,
    val showConfirm: Boolean,
    val confirmAction: String?
)
