package com.syvonix.finochat.model.qrcode

/** The user a personal QR code link names. */
data class QRCodeResp(val fcid: String)
