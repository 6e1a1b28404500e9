/*
 * Immutable value holder for one element's size, position, font, colours and text alignment.
 */
package com.syvonix.lib.applet.model

data class Style(
        val width: Float,
        val height: Float,
        val left: Float,
        val top: Float,
        val fontFamily: String,
        val fontSize: Float,
        val fontWeight: String,
        val color: String,
        val backgroundColor: String,
        val marginBottom: Float,
        val textAlign: String,
        val borderTopLeftRadius: Float? = 0f,
        val borderTopRightRadius: Float? = 0f,
        val borderBottomLeftRadius: Float? = 0f,
        val borderBottomRightRadius: Float? = 0f
)
