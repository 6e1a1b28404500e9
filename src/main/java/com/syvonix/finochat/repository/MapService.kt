/*
 * Builds request URLs for a static map image service: label and marker produce style segments that
 * end in longitude,latitude, and staticMap joins key, zoom, size, scale and markers into a query
 * string after apiPath.
 */
package com.syvonix.finochat.repository

internal const val apiPath = "https://restapi.amap.com/v3/staticmap"
internal const val appKey = "YOUR_AMAP_KEY"


fun label(
    content: String,
    latitude: Double,
    longitude: Double,
    align: Int = 0,
    bold: Boolean = false,
    fontSize: Int = 10,
    fontColor: String = "0xFFFFFF",
    background: String = "0x5288d8"
): String = "$content,$align,${if (bold) 1 else 0},$fontSize,$fontColor,$background:$longitude,$latitude"

fun marker(
    latitude: Double,
    longitude: Double,
    label: String = "",
    size: String = "mid",
    color: String = "0x057cff"
): String = "$size,$color,$label:$longitude,$latitude"

/**
 * Size is sent as width*height, so the defaults give 400*400, and the default marker is one
 * mid-size pin at the centre.
 */
fun staticMap(
    latitude: Double,
    longitude: Double,
    zoom: Int = 16,
    width: Int = 400,
    height: Int = 400,
    scale: Int = 1,
    markers: String = marker(latitude, longitude)
): String = apiPath + mapOf(
    "key" to appKey,
    "zoom" to zoom,
    "size" to "$width*$height",
    "scale" to scale,
    "markers" to markers
).map { "${it.key}=${it.value}" }.joinToString("&", "?")
