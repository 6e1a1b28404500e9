/*
 * Couples an appletId string with an AppletStartParam; the generated equality compares both
 * fields.
 */
package com.syvonix.finocustomerservice.model

data class RedirectSetting(val appletId: String, val appletStartParam: AppletStartParam)
