/*
 * Supports network calls by signing requests, reporting failed API calls to the event recorder,
 * and checking API paths and the license domain. The object holds no state; signing reads the
 * client's configured secret and encryption type on each call.
 */
package com.syvonix.lib.applet.network

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.device.LicenseConfigManager
import com.syvonix.lib.applet.device.SdkDependencies
import com.syvonix.lib.applet.utils.Md5Utils
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.Locale

object ApiHelper {

/**
 * 生成接口鉴权参数
 *
 * @param params 需要进行鉴权的参数
 * @return MD5/Sm3 加密且大写的参数
 */
@JvmStatic
fun buildSignature(vararg params: String): String {
    // Parameters are joined with &, and the app secret is appended unless the joined text already
    // contains &secret=, e.g. a=1, b=2 signs a=1&b=2&secret=<appSecret>; with no config the secret
    // is empty.
    val concat = params.joinToString(separator = "&")
    val signString = if (concat.contains("&secret=")) {
        concat
    } else {
        "$concat&secret=${FinAppClient.finAppConfig?.appSecret ?: ""}"
    }
    // Encryption type SM uses the license service digest; any other value, including a missing
    // config, uses MD5.
    val signature = when (FinAppClient.finAppConfig?.encryptionType) {
        "SM" -> {
            val finoLoch = FinoChatSDKCoreClient.getInstance().finoLicenseService()
            finoLoch.messageDigest(signString)
        }
        else -> Md5Utils.md5(signString)
    }
    return signature.uppercase(Locale.getDefault())
}

/**
 * errorBody().string() reads the HTTP error body and can throw IOException, which is passed on to
 * the caller.
 */
@Throws(IOException::class)
@JvmStatic
fun reportError(apiPath: String, e: Throwable) {
    // APM 上报接口自身的错误不再上报
    if (apiPath.contains("runtime/data-report/apm/private")) {
        return
    }
    val message = when (e) {
        is HttpException -> {
            val errorRes = e.response()?.errorBody()
            errorRes?.string() ?: ""
        }
        is SocketTimeoutException -> {
            val localizedMessage = e.localizedMessage
            if (localizedMessage.isNullOrBlank()) {
                "Socket timeout"
            } else localizedMessage
        }
        else -> e.localizedMessage ?: ""
    }
    // Only the API path, message and current time carry information; the other arguments are empty
    // strings, 0 and false.
    SdkDependencies.getEventRecorder().recordAccessException("", "", 0, false, apiPath, message, System.currentTimeMillis())
}

@JvmStatic
fun isReportEnabled(): Boolean {
    return LicenseConfigManager.INSTANCE.isDomainAllowed()
}

@JvmStatic
fun isConfigInfoApi(apiPath: String): Boolean {
    // A substring match, so any path containing this segment counts.
    return apiPath.contains("runtime/control/config-info")
}
}
