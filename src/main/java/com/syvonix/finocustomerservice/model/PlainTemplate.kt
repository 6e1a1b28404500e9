/*
 * Carries the display fields of one templated message, and only companyName may be null.
 */
package com.syvonix.finocustomerservice.model

data class PlainTemplate(val avatar: String, val name: String, val time: String, val text: String, val appletName: String, val companyName: String?)
