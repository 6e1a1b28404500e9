package com.syvonix.finochat.model.qrcode

/**
 * A room's QR code payload (QrCodeModel type "roomAdding"): the room, who shared it, the server
 * host, when the code expires (epoch ms), whether the room is federated, and its preset
 * ("public_chat" or "private_chat").
 */
data class RoomAddingPayload(
    val roomId: String?,
    val senderId: String?,
    val domain: String?,
    val expireTs: Long?,
    val federation: Boolean?,
    val preset: String?
)
