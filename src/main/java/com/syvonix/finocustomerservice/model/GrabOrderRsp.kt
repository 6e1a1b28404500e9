/*
 * Immutable reply to a grab-order request, holding a room id, a success flag, a pattern and error
 * text.
 */
package com.syvonix.finocustomerservice.model

data class GrabOrderRsp(
    val roomId: String,
    val result: Boolean,
    val pattern:String ,
    val error: String
)
