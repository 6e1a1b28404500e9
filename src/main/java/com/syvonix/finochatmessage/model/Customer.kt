/*
 * Holds one customer's code, rating, tags, rights and totals as strings, with every field
 * nullable.
 */
package com.syvonix.finochatmessage.model

import java.util.ArrayList

data class Customer (
    val custCode:String?,
    val risk_rating:String?,//用户类型
    val tags:ArrayList<String>?,//用户标签
    val rightOne:ArrayList<String>?,//权益
    val total:String?,
    val mv:String?,
    val profit_loss:String?,
    val roc:String?
)
