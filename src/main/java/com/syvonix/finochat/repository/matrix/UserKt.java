/*
 * Parses and classifies user ids of the form "@account:domain" and checks them against the current
 * session and feature settings. getAccountFromId extracts the account part, and isBot and isFcid
 * test the shape of an id. isMe compares an id with the logged-in session's user. isSameDomain
 * decides whether two ids may be paired, based on the licence feature and the outside-contact
 * setting.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class UserKt {

    @NotNull
    public static final String getAccountFromId(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // The pattern is unanchored and takes the text up to the first colon: "@user:host" gives
        // "user", and "@a:b:c" gives "a". Without a match, the id is returned unchanged.
        MatchResult match = new Regex("@(.*?):(.*)").find(userId, 0);
        if (match != null) {
            List<String> list = match.getGroupValues();
            if (list != null) {
                String account = list.get(1);
                if (account != null) {
                    return account;
                }
            }
            return userId;
        }
        return userId;
    }

    public static final boolean isBot(@Nullable String userId) {
        // True only for non-blank ids containing "-bot:", for example "@helper-bot:host". The
        // check is case-sensitive.
        return !(userId == null || StringsKt.isBlank((CharSequence)userId)) && StringsKt.contains((CharSequence)userId, (CharSequence)"-bot:", false);
    }

    public static final boolean isFcid(@Nullable String userId) {
        // The whole id must match, so it has to start with "@" and contain a colon: "@a:host"
        // passes and "a:host" does not. Null or blank gives false.
        return !(userId == null || StringsKt.isBlank((CharSequence)userId)) && new Regex("@(.*):.*").matches(userId);
    }

    public static final boolean isMe(@NotNull String fcid) {
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = instance.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        // Compares with the user id of the session held by the service factory. With no current
        // session the result is false.
        MXSession currentSession = sessionManager.getCurrentSession();
        return Intrinsics.areEqual(fcid, (currentSession != null ? currentSession.getMyUserId() : null));
    }

    /**
     * 判断两个人是否能发起私聊
     */
    public static final boolean isSameDomain(@Nullable String thisFcid, @Nullable String anotherId) {
        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        Intrinsics.checkExpressionValueIsNotNull(finoLicenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
        FinoFeature finoFeature = finoLicenseService.getFeature();
        Intrinsics.checkExpressionValueIsNotNull(finoFeature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
        // Swan builds allow every pair, and so do configs with outsideContact turned off.
        if (finoFeature.isSwan()) {
            return true;
        }
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        AppConfig appConfig = serviceFactory.getOptions().appConfig;
        Intrinsics.checkExpressionValueIsNotNull(appConfig, "ServiceFactory.getInstance().options.appConfig");
        if (appConfig.contact.outsideContact) {
            // With outsideContact on, both ids must be non-blank. Equal ids pass; otherwise the
            // text after each last colon must be non-empty and identical. For example, "@a:x.com"
            // and "@b:x.com" pass, while "@a:x.com" and "@b" fail, because an id with no colon
            // yields an empty domain.
            if (!(thisFcid == null || StringsKt.isBlank((CharSequence)thisFcid)) && !(anotherId == null || StringsKt.isBlank((CharSequence)anotherId))) {
                if (Intrinsics.areEqual(thisFcid, anotherId)) {
                    return true;
                }
                CharSequence thisDomain = StringsKt.substringAfterLast(thisFcid, ":", "");
                CharSequence anotherDomain = StringsKt.substringAfterLast(anotherId, ":", "");
                return thisDomain.length() > 0 && anotherDomain.length() > 0 && Intrinsics.areEqual(thisDomain, anotherDomain);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
