package com.syvonix.finocustomerservice.model

//商户名片海报
data class BusinessCardPosterTemplate(//商户名片
    val avatar:String,
    val name:String,
    val roleName:String,
    val department:String,
    val attentionNum:String,
    val orderSum:String,
    val satisficing:String,
    val certificates:List<String>?,
    val certificateBrief:List<String>?,
    val introduction:String,
    val tips:String,
    val qrCode:String,
    val appletName:String,
    val phone:String?,
    val wechat:String?,
    val practiceNum:String,
    val templateType:String,
    val companyName:String?

)
