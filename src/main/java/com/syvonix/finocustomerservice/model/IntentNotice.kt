/*
 * Carries a retailer's intention level plus the redirect setting attached to it.
 */
package com.syvonix.finocustomerservice.model

data class IntentNotice(
    val intention: Int, // 意向等级
    val redirectSetting: RedirectSetting,
    val retailId: String, // 零售商ID
    val retailName: String // 零售商名称
)
