/*
 * Request body carrying a single non-null boolean under the key online.
 */
package com.syvonix.finocustomerservice.model

data class OnlineReq(val online: Boolean)
