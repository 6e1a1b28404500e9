/*
 * Maps lowercase file extensions, written without the leading dot, to MIME type strings through
 * one static, read-only lookup table. Callers get the table from the single getter and look up an
 * extension themselves. Several extensions share one type: jpg and jpeg both map to image/jpeg,
 * many source and config suffixes map to text/plain, and bin, class and exe map to
 * application/octet-stream. An extension that is not in the table gives null, so each caller has
 * to supply its own fallback type.
 */
package com.syvonix.finochat.repository.model;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MimeMapKt {
    /**
     * Keys match exactly, with no case folding or trimming. "JPG" or ".jpg" misses, and only "jpg"
     * finds image/jpeg, so callers must lowercase the extension and strip the dot before the
     * lookup. The order in which the pairs are listed has no effect on lookups. Each key appears
     * once, which matters because with mapOf a later pair with the same key would silently replace
     * an earlier one. Some entries sit outside the group their type belongs to, such as wmv among
     * the audio pairs, which is harmless.
     */
    @NotNull
    private static final Map<String, String> MIME_Map =
            MapsKt.mapOf(TuplesKt.to("jar", "application/java-archive")
                    , TuplesKt.to("doc", "application/msword")
                    , TuplesKt.to("bin", "application/octet-stream")
                    , TuplesKt.to("class", "application/octet-stream")
                    , TuplesKt.to("exe", "application/octet-stream")
                    , TuplesKt.to("pdf", "application/pdf")
                    , TuplesKt.to("rtf", "application/rtf")
                    , TuplesKt.to("apk", "application/vnd.android.package-archive")
                    , TuplesKt.to("mpc", "application/vnd.mpohun.certificate")
                    , TuplesKt.to("msg", "application/vnd.ms-outlook")
                    , TuplesKt.to("pps", "application/vnd.ms-powerpoint")
                    , TuplesKt.to("ppt", "application/vnd.ms-powerpoint")
                    , TuplesKt.to("wps", "application/vnd.ms-works")
                    , TuplesKt.to("z", "application/x-compress")
                    , TuplesKt.to("tgz", "application/x-compressed")
                    , TuplesKt.to("gtar", "application/x-gtar")
                    , TuplesKt.to("gz", "application/x-gzip")
                    , TuplesKt.to("js", "application/x-javascript")
                    , TuplesKt.to("rar", "application/x-rar-compressed")
                    , TuplesKt.to("tar", "application/x-tar")
                    , TuplesKt.to("zip", "application/zip")
                    , TuplesKt.to("amr", "audio/amr")
                    , TuplesKt.to("m4a", "audio/mp4a-latm")
                    , TuplesKt.to("m4b", "audio/mp4a-latm")
                    , TuplesKt.to("m4p", "audio/mp4a-latm")
                    , TuplesKt.to("mpga", "audio/mpeg")
                    , TuplesKt.to("ogg", "audio/ogg")
                    , TuplesKt.to("mp2", "audio/x-mpeg")
                    , TuplesKt.to("mp3", "audio/x-mpeg")
                    , TuplesKt.to("m3u", "audio/x-mpegurl")
                    , TuplesKt.to("wma", "audio/x-ms-wma")
                    , TuplesKt.to("wmv", "video/x-ms-wmv")
                    , TuplesKt.to("wav", "audio/x-wav")
                    , TuplesKt.to("bmp", "image/bmp")
                    , TuplesKt.to("gif", "image/gif")
                    , TuplesKt.to("jpeg", "image/jpeg")
                    , TuplesKt.to("jpg", "image/jpeg")
                    , TuplesKt.to("png", "image/png")
                    , TuplesKt.to("webp", "image/webp")
                    , TuplesKt.to("htm", "text/html")
                    , TuplesKt.to("html", "text/html")
                    , TuplesKt.to("c", "text/plain")
                    , TuplesKt.to("conf", "text/plain")
                    , TuplesKt.to("cpp", "text/plain")
                    , TuplesKt.to("h", "text/plain")
                    , TuplesKt.to("java", "text/plain")
                    , TuplesKt.to("log", "text/plain")
                    , TuplesKt.to("prop", "text/plain")
                    , TuplesKt.to("rc", "text/plain")
                    , TuplesKt.to("sh", "text/plain")
                    , TuplesKt.to("txt", "text/plain")
                    , TuplesKt.to("xml", "text/plain")
                    , TuplesKt.to("md", "text/plain")
                    , TuplesKt.to("3gp", "video/3gpp")
                    , TuplesKt.to("mp4", "video/mp4")
                    , TuplesKt.to("mpg4", "video/mp4")
                    , TuplesKt.to("mpe", "video/mpeg")
                    , TuplesKt.to("mpeg", "video/mpeg")
                    , TuplesKt.to("mpg", "video/mpeg")
                    , TuplesKt.to("mov", "video/quicktime")
                    , TuplesKt.to("m4u", "video/vnd.mpegurl")
                    , TuplesKt.to("m4v", "video/x-m4v")
                    , TuplesKt.to("asf", "video/x-ms-asf")
                    , TuplesKt.to("avi", "video/x-msvideo"));

    /**
     * Each call returns the same shared instance. Any change made to it through the Map interface
     * would be seen by every other caller.
     */
    @NotNull
    public static final Map<String, String> getMIME_Map() {
        return MIME_Map;
    }
}
