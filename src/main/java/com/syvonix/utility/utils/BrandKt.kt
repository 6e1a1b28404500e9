/*
 * Lowercase manufacturer names for isManufacturer, which lowercases Build.MANUFACTURER and matches
 * by substring, so "Samsung" matches BRAND_SAMSUNG; the argument is not lowercased.
 */
@file:JvmName("BrandKt")

package com.syvonix.utility.utils

import android.os.Build

const val BRAND_ASUS = "asus"

const val BRAND_HTC = "htc"

const val BRAND_HUAWEI = "huawei"

const val BRAND_LGE = "lge"

const val BRAND_MEIZU = "meizu"

const val BRAND_ONEPLUS = "oneplus"

const val BRAND_OPPO = "oppo"

const val BRAND_SAMSUNG = "samsung"

const val BRAND_SMARTISAN = "smartisan"

const val BRAND_VIVO = "vivo"

const val BRAND_XIAOMI = "xiaomi"

const val BRAND_ZTE = "zte"

fun isManufacturer(manufacturerName: String): Boolean =
        Build.MANUFACTURER.toLowerCase().contains(manufacturerName)
