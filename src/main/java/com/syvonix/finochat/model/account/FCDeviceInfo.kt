/*
 * Holds one device's system, name, client type and login time.
 */
package com.syvonix.finochat.model.account

data class FCDeviceInfo(
    val system : String,
    val deviceName : String,
    val clientType : String,
    val loginTime : Long
)
