/*
 * Immutable business card data, where phone, wechat, companyName and certificateBrief may be null
 * and every other field is a required string.
 */
package com.syvonix.finocustomerservice.model

/**
 * Counts and ratings such as orderSum, attentionNum and satisficing are held as strings, not
 * numbers.
 */
data class BusinessCardTemplate(//商户名片
    val avatar:String,
    val name:String,
    val roleName:String,
    val department:String,
    val orderSum:String,
    val attentionNum:String,
    val satisficing:String,
    val appletName:String,
    val phone:String?,
    val wechat:String?,
    val practiceNum:String,
    val templateType:String,
    val companyName:String?,
    val certificateBrief:List<String>?
)
