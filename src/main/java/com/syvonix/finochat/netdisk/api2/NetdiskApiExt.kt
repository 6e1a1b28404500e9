package com.syvonix.finochat.netdisk.api2

/** The net disk API that Kotlin callers reach as a property (a fresh Retrofit proxy each time). */
val netdiskApi: NetdiskApi get() = NetdiskServices.createNetdiskApi()
