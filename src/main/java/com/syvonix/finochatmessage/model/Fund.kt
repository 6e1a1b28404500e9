/*
 * Describes one fund; only incomeIndex may be null, all other fields are required.
 */
package com.syvonix.finochatmessage.model

data class Fund (
    val keyword:String,
    val type:String,
    val productId:String,
    val code:String,
    val incomeType:String,
    val incomeIndex:Double?)
