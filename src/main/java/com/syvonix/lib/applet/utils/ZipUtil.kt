package com.syvonix.lib.applet.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/** Unpacks zip archives. */
object ZipUtil {

    /**
     * Unpacks every entry of the stream into [targetDir]; false when the archive is unreadable,
     * empty, or an entry would land outside the folder.
     */
    @JvmStatic
    fun unzip(input: InputStream, targetDir: String): Boolean {
        val dir = File(targetDir).canonicalFile
        var count = 0
        try {
            ZipInputStream(input).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val target = File(dir, entry.name).canonicalFile
                    if (!target.path.startsWith(dir.path + File.separator)) return false
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        target.parentFile?.mkdirs()
                        FileOutputStream(target).use { zip.copyTo(it) }
                        count++
                    }
                }
            }
        } catch (e: IOException) {
            return false
        }
        return count > 0
    }
}
