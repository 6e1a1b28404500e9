/*
 * Immutable holder of two strings: launch parameters and a page URL.
 */
package com.syvonix.finocustomerservice.model

data class AppletStartParam(val launchParams: String, val pageURL: String)
