package com.syvonix.lib.applet.modules.supervise.model

/**
 * Only systemVersion is non-null. Every other device, network and app field may be null, so
 * readers must handle missing values.
 */
data class SuperviseInfo(
        //系统版本
        val systemVersion : String,
        //idfv ios厂商id
        val idfv : String?,
        //imei 国际移动设备校验码
        val imei: String?,
        //国际移动设备唯一识别码
        val udid: String?,
        //注册手机号
        val registerMobile : String?,
        //真实手机号
        val actualMobile : String?,
        //公网ip
        val publicIp : String?,
        //公网端口
        val publicPort: String?,
        //手机mac地址
        val macAddress : String?,
        //内网ip
        val innerIp : String?,
        //国际移动用户识别码
        val imsi : String?,
        //集成电路卡识别码
        val iccid : String?,
        val appName : String?,
        val appVersion: String?
)
