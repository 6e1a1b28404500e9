package com.syvonix.finowechatshare.wechat

/**
 * What a share to WeChat ended in, handed on as JSON: errCode 0 when the request was sent, -1
 * when not, and the scene (or row) it was sent to.
 */
data class WeChatShareResult(val errCode: Int, val scene: String)
