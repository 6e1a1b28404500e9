/*
 * Holds a crypto flag plus six nullable fields that describe a public key and its encodings.
 */
package com.syvonix.finochat.model.account

data class RsaPublicKeyRsp(
    val crypto: Boolean,
    val encryptionScheme: String?,
    val pkcsType: String?,
    val b: Int?,
    val encoding: String?,
    val sourceEncoding: String?,
    val publicKey: String?
)
