/*
 * Answers a JavaScript bridge call by gathering the signed-in user's id, access token,
 * authorization, display name, the configured app type and the license key id into a
 * WebUserSession, which goes back to the page through BridgeUtils.respondSuccess.
 */
package com.syvonix.finchat

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.contact.WebUserSession
import com.syvonix.finochat.services.ServiceFactory
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

internal object GetSessionHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        // Each value reads currentSession on its own, so with no session the id and credentials
        // come back null, while displayName falls back to an empty string.
        val userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
        val accessToken = ServiceFactory.getInstance().sessionManager.currentSession?.credentials?.accessToken
        val authorization= ServiceFactory.getInstance().sessionManager.currentSession?.credentials?.authorization
        val displayName = ServiceFactory.getInstance().sessionManager.currentSession?.myUser?.displayname ?: ""
        val appType = ServiceFactory.getInstance().options.appType
        val keyId = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.key_id
        val session = WebUserSession(
            userId, accessToken, authorization, displayName, appType, keyId
        )

        BridgeUtils.respondSuccess(function, session)
    }
}
