package com.syvonix.finowalletapi

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Extends ARouter's IProvider so callers can fetch an implementation through ARouter without
 * depending on it directly. The defaults on viewRedPacket apply to every implementation, since
 * Kotlin overrides cannot redeclare them.
 */
interface WalletService : IProvider {
    /**
     * 钱包可用性
     * */
    fun getWalletAvailability(): Int

    /**
     * 重置钱包
     * */
    fun resetWallet()

    /**
     * 打开钱包
     * */
    fun openWallet(context: Context)

    /**
     * 转账
     * @param fcid 接收者的fcid
     * @param address 接收者的address
     * @param amount 转账金额
     * */
    fun transfer(context: Context, fcid: String, address: String, amount: String)

    /**
     * 发红包
     * @param receiverFcid 接收者的fcid
     * @param amount 红包金额
     * */
    fun sendPersonalRedPacket(
        context: Context,
        receiverFcid: String,
        amount: String,
        message: String
    )

    /**
     * 查看红包详细
     * @param redPacketId 红包id
     * @param sign token的签名
     * */
    fun viewRedPacket(
        context: Context,
        redPacketId: String,
        fcid: String,
        address: String,
        token: String,
        sign: String,
        sender: String? = null,
        isSend: Boolean? = false
    )

    /**
     * 进入签到页面
     * */
    fun signIn(context: Context)

}
