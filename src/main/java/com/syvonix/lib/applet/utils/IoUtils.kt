package com.syvonix.lib.applet.utils

import java.io.Closeable
import java.io.IOException

/** Closes streams, ignoring nulls and close errors. */
object IoUtils {

    @JvmStatic
    fun close(vararg closeables: Closeable?) {
        closeQuietly(*closeables)
    }

    @JvmStatic
    fun closeQuietly(vararg closeables: Closeable?) {
        for (c in closeables) {
            try {
                c?.close()
            } catch (e: IOException) {
            }
        }
    }
}
