/*
 * Response holding an access token and its expiry time, whose unit is unspecified.
 */
package com.syvonix.finoapplet.model

data class AccessTokenRsp(
        val accessToken: String,
        val expireTime: Int
)
