package org.gallarel.androidsdk.util;

import org.gallarel.androidsdk.HomeServerConnectionConfig;

/**
 * Turns mxc:// content URIs into HTTP URLs on the homeserver's media repository.
 */
public class ContentManager {
    public static final String MATRIX_CONTENT_URI_SCHEME = "mxc://";
    public static final String URI_PREFIX_CONTENT_API = "_matrix/media/r0/";

    private final HomeServerConnectionConfig mHsConfig;

    public ContentManager(HomeServerConnectionConfig hsConfig) {
        mHsConfig = hsConfig;
    }

    private String base() {
        String hs = mHsConfig.getHomeserverUri().toString();
        return hs.endsWith("/") ? hs : hs + "/";
    }

    public String getDownloadableUrl(String contentUrl, boolean isEncrypted) {
        return getDownloadableUrl(contentUrl, isEncrypted, false);
    }

    /** The download URL of an mxc:// URI; anything else (http, file...) is already a URL and returned as it is. */
    public String getDownloadableUrl(String contentUrl, boolean isEncrypted, boolean withToken) {
        if (contentUrl == null || !contentUrl.startsWith(MATRIX_CONTENT_URI_SCHEME)) {
            return contentUrl;
        }
        String url = base() + URI_PREFIX_CONTENT_API + "download/" + contentUrl.substring(MATRIX_CONTENT_URI_SCHEME.length());
        if (withToken && mHsConfig.getCredentials() != null) {
            url += "?access_token=" + mHsConfig.getCredentials().accessToken;
        }
        return url;
    }

    public String getDownloadableThumbnailUrl(String contentUrl, int width, int height, String method) {
        if (contentUrl == null || !contentUrl.startsWith(MATRIX_CONTENT_URI_SCHEME)) {
            return getDownloadableUrl(contentUrl, false);
        }
        return base() + URI_PREFIX_CONTENT_API + "thumbnail/" + contentUrl.substring(MATRIX_CONTENT_URI_SCHEME.length())
                + "?width=" + width + "&height=" + height + "&method=" + method;
    }
}
