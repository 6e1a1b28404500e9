package com.syvonix.lib.applet.core.location

/**
 * The province name as the gray-release rules list it: the geocoder's administrative area without
 * its "province"/"city" suffix (广东省 -> 广东, 北京市 -> 北京); blank gives null.
 */
object ProvinceResolver {

    private val suffixes = listOf("特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区", "省", "市")

    @JvmStatic
    fun resolve(province: String?): String? {
        val name = province?.trim()
        if (name.isNullOrEmpty()) return null
        return suffixes.firstOrNull { name.endsWith(it) && name.length > it.length }?.let { name.removeSuffix(it) } ?: name
    }
}
