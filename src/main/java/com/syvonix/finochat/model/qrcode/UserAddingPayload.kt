package com.syvonix.finochat.model.qrcode

/** A user's QR code payload (QrCodeModel type "userAdding"): the user, the server host, expiry (epoch ms). */
data class UserAddingPayload(
    val senderId: String?,
    val domain: String?,
    val expireTs: Long?
)
