/*
 * Holds the settings an applet client starts with. A Builder collects and normalizes values, and
 * build() copies each one into a new FinAppConfig. Key, secret, URL, prefix and user id have their
 * spaces stripped. The prefix gains leading and trailing slashes, and the URL loses one trailing
 * slash. The encryption type is forced to one of two known constants. UIConfig is a separate
 * mutable holder of navigation bar options. The map, list and UIConfig are assigned by reference
 * rather than copied, so later changes to those objects show through every config built with them.
 */
package com.syvonix.lib.applet.client;

import android.view.Gravity;

import java.util.List;
import java.util.Map;

/**
 * app配置
 */
public class FinAppConfig {

    public static final String VERSION = "2.0.0";

    /**
     * These are the two accepted values for encryptionType. Any other value, including null, ends
     * up as MD5, both in the Builder setter and in getEncryptionType.
     */
    public static final String ENCRYPTION_TYPE_MD5 = "MD5";
    public static final String ENCRYPTION_TYPE_SM = "SM";

    private String appKey;
    private String appSecret;

    private String apiUrl;

    private String apiPrefix;

    @Deprecated
    private String userId;

    @Deprecated
    private String jwt;

    @Deprecated
    private String accessToken;

    private boolean isDebugMode;

    @Deprecated
    private boolean isGlideWithJWT;

    /**
     * This may be null, because the Builder leaves it unset unless setUiConfig is called, and
     * getUiConfig returns whatever was stored.
     */
    private UIConfig uiConfig;

    private Map<String, Object> apmExtendInfo;

    private String encryptionType;

    private boolean disableRequestPermissions;

    private List<String> needToRemoveCookiesDomains;

    /**
     * Mutable holder of navigation bar display flags. Every boolean starts false, and the title
     * text appearance starts at 0 until a setter changes it.
     */
    public static class UIConfig {
        private boolean isHideNavigationBarCloseButton;
        private boolean isHideBackHome;
        private boolean isHideFeedbackAndComplaints;
        private boolean isClearNavigationBarNavButtonBackground;
        private boolean isAlwaysShowBackInDefaultNavigationBar;

        private int navigationBarTitleTextAppearance;
        /**
         * Defaults to Gravity.NO_GRAVITY, and the value is an Android Gravity bit mask that is
         * stored and returned unchanged.
         */
        private int navigationBarTitleTextLayoutGravity = Gravity.NO_GRAVITY;

        public boolean isHideNavigationBarCloseButton() {
            return isHideNavigationBarCloseButton;
        }

        public void setHideNavigationBarCloseButton(boolean hideNavigationBarCloseButton) {
            isHideNavigationBarCloseButton = hideNavigationBarCloseButton;
        }

        public boolean isHideBackHome() {
            return isHideBackHome;
        }

        public void setHideBackHome(boolean hideBackHome) {
            isHideBackHome = hideBackHome;
        }

        public boolean isHideFeedbackAndComplaints() {
            return isHideFeedbackAndComplaints;
        }

        public void setHideFeedbackAndComplaints(boolean hideFeedbackAndComplaints) {
            isHideFeedbackAndComplaints = hideFeedbackAndComplaints;
        }

        public boolean isClearNavigationBarNavButtonBackground() {
            return isClearNavigationBarNavButtonBackground;
        }

        public void setClearNavigationBarNavButtonBackground(boolean clearNavigationBarNavButtonBackground) {
            isClearNavigationBarNavButtonBackground = clearNavigationBarNavButtonBackground;
        }

        public boolean isAlwaysShowBackInDefaultNavigationBar() {
            return isAlwaysShowBackInDefaultNavigationBar;
        }

        public void setAlwaysShowBackInDefaultNavigationBar(boolean isAlwaysShowBackInDefaultNavigationBar) {
            this.isAlwaysShowBackInDefaultNavigationBar = isAlwaysShowBackInDefaultNavigationBar;
        }

        public int getNavigationBarTitleTextAppearance() {
            return navigationBarTitleTextAppearance;
        }

        public void setNavigationBarTitleTextAppearance(int navigationBarTitleTextAppearance) {
            this.navigationBarTitleTextAppearance = navigationBarTitleTextAppearance;
        }

        public int getNavigationBarTitleTextLayoutGravity() {
            return navigationBarTitleTextLayoutGravity;
        }

        public void setNavigationBarTitleTextLayoutGravity(int navigationBarTitleTextLayoutGravity) {
            this.navigationBarTitleTextLayoutGravity = navigationBarTitleTextLayoutGravity;
        }
    }

    /**
     * Copies every field by plain assignment, so the map, list and UIConfig are the same objects
     * the builder holds. Mutating them afterwards affects every config built from that builder.
     */
    private FinAppConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.apiUrl = builder.apiUrl;
        this.apiPrefix = builder.apiPrefix;
        this.userId = builder.userId;
        this.jwt = builder.jwt;
        this.accessToken = builder.accessToken;
        this.isDebugMode = builder.isDebugMode;
        this.isGlideWithJWT = builder.isGlideWithJWT;
        this.uiConfig = builder.uiConfig;
        this.apmExtendInfo = builder.apmExtendInfo;
        this.encryptionType = builder.encryptionType;
        this.disableRequestPermissions = builder.disableRequestPermissions;
        this.needToRemoveCookiesDomains = builder.needToRemoveCookiesDomains;
    }

    public String getApiPrefix() {
        return apiPrefix;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    @Deprecated
    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getApmExtendInfo() {
        return apmExtendInfo;
    }

    /**
     * Reads and repairs the field. If the stored value is neither MD5 nor SM, for example null, it
     * is overwritten with MD5 before being returned, so this getter never returns anything else.
     */
    public String getEncryptionType() {
        if (!ENCRYPTION_TYPE_MD5.equals(encryptionType) && !ENCRYPTION_TYPE_SM.equals(encryptionType)) {
            encryptionType = ENCRYPTION_TYPE_MD5;
        }
        return encryptionType;
    }

    @Deprecated
    public String getJwt() {
        return jwt;
    }

    @Deprecated
    public String getAccessToken() {
        return accessToken;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    @Deprecated
    public boolean isGlideWithJWT() {
        return isGlideWithJWT;
    }

    public UIConfig getUiConfig() {
        return uiConfig;
    }

    public boolean isDisableRequestPermissions() {
        return disableRequestPermissions;
    }

    public List<String> getNeedToRemoveCookiesDomains() {
        return needToRemoveCookiesDomains;
    }

    /**
     * Fluent builder in which each setter returns this so calls chain. Fields that are not set
     * keep their defaults: empty strings for key, secret, URL, prefix and the deprecated ids,
     * false for the flags, null for the UI config, map and list, and MD5 for encryption.
     */
    public static class Builder {
        private String appKey = "";
        private String appSecret = "";

        private String apiUrl = "";
        private String apiPrefix = "";

        @Deprecated
        private String userId = "";

        @Deprecated
        private String jwt = "";

        @Deprecated
        private String accessToken = "";

        private boolean isDebugMode;

        @Deprecated
        private boolean isGlideWithJWT;

        private boolean disableRequestPermissions;

        private UIConfig uiConfig;

        private List<String> needToRemoveCookiesDomains;

        private Map<String, Object> apmExtendInfo;

        private String encryptionType = ENCRYPTION_TYPE_MD5;

        /**
         * This replaces only the plain space character, so tabs and line breaks are kept. A null
         * value throws NullPointerException, so every setter that calls this rejects null.
         */
        private String removeAllWhiteSpaces(String value) {
            return value.replaceAll(" ", "");
        }

        public Builder() {
        }

        /**
         * Strips spaces, then makes sure the prefix both ends and starts with a slash. For
         * example, " v1 " becomes "v1", then "v1/", then "/v1/". An empty string becomes "/"
         * because the added trailing slash also satisfies the leading check.
         */
        public Builder setApiPrefix(String apiPrefix) {
            this.apiPrefix = removeAllWhiteSpaces(apiPrefix);
            if (!this.apiPrefix.endsWith("/")) {
                this.apiPrefix = this.apiPrefix + "/";
            }
            if (!this.apiPrefix.startsWith("/")) {
                this.apiPrefix = "/" + this.apiPrefix;
            }
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = removeAllWhiteSpaces(appKey);
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = removeAllWhiteSpaces(appSecret);
            return this;
        }

        /**
         * Strips spaces and then removes at most one trailing slash, so "host/api//" becomes
         * "host/api/" and "host/api/" becomes "host/api".
         */
        public Builder setApiUrl(String apiUrl) {
            this.apiUrl = removeAllWhiteSpaces(apiUrl);
            if (this.apiUrl.endsWith("/")) {
                this.apiUrl = this.apiUrl.substring(0, this.apiUrl.length() - 1);
            }
            return this;
        }

        @Deprecated
        public Builder setUserId(String userId) {
            this.userId = removeAllWhiteSpaces(userId);
            return this;
        }

        public Builder setApmExtendInfo(Map<String, Object> apmExtendInfo) {
            this.apmExtendInfo = apmExtendInfo;
            return this;
        }

        /**
         * Null, or any unknown string such as lowercase "md5", falls back to MD5 because equals is
         * case sensitive.
         */
        public Builder setEncryptionType(String encryptionType) {
            if (ENCRYPTION_TYPE_MD5.equals(encryptionType) || ENCRYPTION_TYPE_SM.equals(encryptionType)) {
                this.encryptionType = encryptionType;
            } else {
                this.encryptionType = ENCRYPTION_TYPE_MD5;
            }
            return this;
        }

        /**
         * Unlike the id setters, this stores the value exactly as given, with no space stripping,
         * and it accepts null.
         */
        @Deprecated
        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Also stores the value as given, without stripping spaces, so null is kept.
         */
        @Deprecated
        public Builder setJwt(String jwt) {
            this.jwt = jwt;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            isDebugMode = debugMode;
            return this;
        }

        @Deprecated
        public Builder setGlideWithJWT(boolean glideWithJWT) {
            isGlideWithJWT = glideWithJWT;
            return this;
        }

        public Builder setDisableRequestPermissions(boolean disableRequestPermissions) {
            this.disableRequestPermissions = disableRequestPermissions;
            return this;
        }

        public Builder setUiConfig(UIConfig uiConfig) {
            this.uiConfig = uiConfig;
            return this;
        }

        /**
         * Stores the caller's list itself, so later edits to that list are visible through the
         * built config.
         */
        public Builder setNeedToRemoveCookiesDomains(List<String> needToRemoveCookiesDomains) {
            this.needToRemoveCookiesDomains = needToRemoveCookiesDomains;
            return this;
        }

        /**
         * Can be called more than once. Each call creates a new config from the builder's current
         * fields.
         */
        public FinAppConfig build() {
            return new FinAppConfig(this);
        }
    }

}
