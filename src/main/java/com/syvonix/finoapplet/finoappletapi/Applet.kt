/*
 * Serializable value object describing one applet, including its display sequence and creation
 * time.
 */
package com.syvonix.finoapplet.finoappletapi

import java.io.Serializable

data class Applet(val appId: String, val name: String, val logo: String, val appType: String, val desc: String,
                  val version: String, val sequence: Int, val createTime: Long) : Serializable
