/*
 * Carries the options for showing a keyboard: input type, length limit, password, styling, text,
 * placeholder, confirm behavior and cursor.
 */
package com.syvonix.lib.applet.model

/**
 * selectionStart and selectionEnd default to -1 when they are not supplied.
 */
data class ShowKeyboardParams(
    val type: String,
    val maxLength: Int,
    val password: Boolean,
    val style: Style,
    val data: String,
    val placeholder: String,
    val placeholderStyle: PlaceholderStyle,
    val confirmHold: Boolean,
    val confirmType: String,
    val adjustPosition: Boolean,
    val holdKeyboard: Boolean,
    val defaultValue: String,
    val cursor: Int,
    val selectionStart: Int = -1,
    val selectionEnd: Int = -1
)
