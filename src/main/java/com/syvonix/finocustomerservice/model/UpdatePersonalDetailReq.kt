package com.syvonix.finocustomerservice.model

/**
 * The staff's introduction text.
 */
data class UpdatePersonalDetailReq(val introduction: String)
