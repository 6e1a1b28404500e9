/*
 * Decodes a QR code from an image file synchronously and returns an empty string when the decoder
 * yields null.
 */
package com.syvonix.finochatmessage.convo.adapter

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import java.util.concurrent.Callable

internal class QrCodeCallable(private val qrCodePath: String) : Callable<String> {
    override fun call(): String {
        return QRCodeDecoder.syncDecodeQRCode(qrCodePath) ?: ""
    }
}
