package com.syvonix.finocustomerservice.model

/**
 * Changes to the staff's smart card; fields left null stay as they are.
 */
data class UpdateSmartCardReq(
    val voiceIntroduction: VoiceIntroduction? = null,
    val videoIntroduction: VideoIntroduction? = null,
    val photoIntroduction: String? = null,
    val template: String? = null,
    val certIds: List<String>? = null
)
