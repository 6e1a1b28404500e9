/*
 * Holds an account's fcid and address, with nullable keystore and password.
 */
package com.syvonix.finowalletapi.model

data class Account(

    val fcid: String,

    val address: String,

    val keystore: String?,

    val password: String?
)
