package com.syvonix.finochat.model.jsbridge

/** The button the user took in a PromptModel dialog: "CANCEL" or "CONFIRM". */
data class PromptModelResp(val action: String)
