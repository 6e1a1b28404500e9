/*
 * Decides whether a URL given to an applet is allowed for one use: request, upload, download or
 * business. Each public check reads that use's domain list from the runtime domain config, which
 * may be null, and passes the list to isLegalDomain. isLegalDomain joins the list with the
 * whitelist and tests the URL against each entry with matchesDomain. Each check records the URL it
 * was given under its type in a shared map, which getDomain reads back.
 */
package com.syvonix.lib.applet.domain;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;
import com.syvonix.lib.applet.rest.model.BusinessDomain;
import com.syvonix.lib.applet.rest.model.ServiceDomain;
import com.syvonix.lib.applet.rest.model.WhitelistDomain;
import com.tencent.smtt.sdk.URLUtil;

import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Checks whether URLs used by an applet belong to its configured domains.
 */
public final class DomainChecker {

    private final AppRuntimeDomain runtimeDomain;
    /**
     * Maps each type to the URL last checked for it, not to a domain. Insertion order is kept.
     */
    private final Map<String, String> domainsByType = new LinkedHashMap<>();

    static {
        new Companion(null);
    }

    public DomainChecker(@Nullable AppRuntimeDomain runtimeDomain) {
        this.runtimeDomain = runtimeDomain;
    }

    @Nullable
    public final String getDomain(@NotNull String type) {
        // Returns null for a type that has not been checked yet.
        Intrinsics.checkParameterIsNotNull(type, "type");
        return domainsByType.get(type);
    }

    /**
     * Remembers the URL last checked for the type and accepts it only if it is a network URL
     * that starts with one of the type's domains or one of the whitelisted domains.
     */
    private boolean isLegalDomain(String type, List<String> domains, String url) {
        FinAppTrace.d("DomainChecker", "isLegalDomain : " + type + " " + domains + " " + url);
        // The URL is recorded before any test, so rejected and null URLs are stored too.
        domainsByType.put(type, url);
        if (url == null || StringsKt.isBlank((CharSequence) url)) {
            return false;
        } else if (!URLUtil.isNetworkUrl(url)) {
            return false;
        } else {
            WhitelistDomain whitelistDomain = null;
            AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
            if (appRuntimeDomain != null) {
                whitelistDomain = appRuntimeDomain.getWhitelist();
            }
            List<String> whitelist = whitelistDomain != null ? whitelistDomain.getDomains() : null;
            // The type's own domains come first and the whitelist after. A null list counts as
            // empty.
            List allowedDomains = CollectionsKt.plus(domains == null ? CollectionsKt.emptyList() : domains,
                    whitelist == null ? CollectionsKt.emptyList() : whitelist);
            if (allowedDomains == null || allowedDomains.isEmpty()) {
                return false;
            } else {
                String legal = null;
                for (Object item : allowedDomains) {
                    String domain = (String) item;
                    // The first matching entry ends the loop, and the URL is accepted.
                    if (matchesDomain(url, domain)) {
                        legal = domain;
                        break;
                    }
                }
                if (legal == null) {
                    return false;
                } else {
                    FinAppTrace.d("DomainChecker", "isLegalDomain");
                    return true;
                }
            }
        }
    }

    /**
     * Accepts the URL if it starts with the domain and the domain ends at a host boundary:
     * the end of the URL, an optional port, or the start of a path, query or fragment.
     */
    private static boolean matchesDomain(String url, String domain) {
        // A case-sensitive prefix test. The URL must contain the domain exactly as it is written.
        if (!StringsKt.startsWith(url, domain, false)) {
            return false;
        }
        // A domain ending in '/' already marks a boundary, so any rest of the URL is accepted.
        if (url.length() == domain.length() || domain.endsWith("/")) {
            return true;
        }
        int i = domain.length();
        char next = url.charAt(i);
        if (next == ':') {
            i++;
            while (i < url.length() && Character.isDigit(url.charAt(i))) {
                i++;
            }
            if (i == url.length()) {
                return true;
            }
            next = url.charAt(i);
        }
        return next == '/' || next == '?' || next == '#';
    }

    public final boolean isRequestUrl(@Nullable String url) {
        List<String> request = null;
        AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
        ServiceDomain serviceDomain = appRuntimeDomain != null ?
                appRuntimeDomain.getService() : null;
        if (serviceDomain != null) {
            request = serviceDomain.getRequest();
        }
        return isLegalDomain("request", request, url);
    }

    public final boolean isUploadUrl(@Nullable String url) {
        List<String> upload = null;
        AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
        ServiceDomain serviceDomain = appRuntimeDomain != null ?
                appRuntimeDomain.getService() : null;
        if (serviceDomain != null) {
            upload = serviceDomain.getUpload();
        }
        return isLegalDomain("upload", upload, url);
    }

    public final boolean isDownloadUrl(@Nullable String url) {
        List<String> download = null;
        AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
        ServiceDomain serviceDomain = appRuntimeDomain != null ?
                appRuntimeDomain.getService() : null;
        if (serviceDomain != null) {
            download = serviceDomain.getDownload();
        }
        return isLegalDomain("download", download, url);
    }

    public final boolean isBusinessUrl(@Nullable String url) {
        // A tel: link is accepted in any letter case, before any domain list is read and without
        // being recorded.
        boolean isTel = url != null && StringsKt.startsWith(url, "tel:", true);
        if (isTel) {
            return true;
        } else {
            List<String> domains = null;
            AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
            BusinessDomain businessDomain = appRuntimeDomain != null ?
                    appRuntimeDomain.getBusiness() : null;
            if (businessDomain != null) {
                domains = businessDomain.getDomains();
            }
            // Without business domains, only whitelisted domains can match.
            return isLegalDomain("business", domains, url);
        }
    }

    /**
     * Holds no members besides its constructors.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
