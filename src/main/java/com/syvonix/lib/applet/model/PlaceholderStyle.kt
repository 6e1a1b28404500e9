/*
 * Holds the font size, weight and color for placeholder text.
 */
package com.syvonix.lib.applet.model

data class PlaceholderStyle(val fontSize: Float, val fontWeight: String, val color: String)
