package com.syvonix.lib.applet.utils

import java.security.MessageDigest

/** MD5 digests as lower-case hex. */
object Md5Utils {

    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun getMD5String(text: String): String = md5(text)
}
