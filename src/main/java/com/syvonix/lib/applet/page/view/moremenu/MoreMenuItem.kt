/*
 * Immutable description of one entry in the more menu.
 */
package com.syvonix.lib.applet.page.view.moremenu

data class MoreMenuItem(val id: Int, val icon: Int, val title: String, val isEnable: Boolean = true)
