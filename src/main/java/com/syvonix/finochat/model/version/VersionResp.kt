package com.syvonix.finochat.model.version

/** The app versions the server offers (typeList "apk"), newest first. */
data class VersionResp(val data: List<Data>?)
