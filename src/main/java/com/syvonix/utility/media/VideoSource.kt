/*
 * Pairs a type label string with a source value of any type T.
 */
package com.syvonix.utility.media

data class VideoSource<T>(
        val type: String,
        val source: T
)
