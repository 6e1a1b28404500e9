/*
 * Carries an update for one input element: inputId is its only non-nullable field, while every
 * other property may be null.
 */
package com.syvonix.lib.applet.model

data class UpdateInputParams(
        val value: String?,
        val type: String?,
        val placeholderStyle: PlaceholderStyle?,
        val inputId: Long,
        val confirmType: String?,
        val confirmHold: Boolean?,
        val adjustPosition: Boolean?,
        val password: Boolean?,
        val style: Style?
)
