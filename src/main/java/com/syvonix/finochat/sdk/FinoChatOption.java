/*
 * Holds the SDK configuration as mutable fields with defaults. It covers server endpoints, app
 * credentials and logging, plus nested groups for the notification, sharing, push, web view, Swan
 * and general settings. The two prefix getters normalize on read by appending a trailing slash and
 * storing the result back into the field. The applet URL and prefix getters fall back to the main
 * URL and prefix while their own values are null. Settings.setSslCertName also writes into static
 * RestClient fields, so that setting applies to the whole process and not just one option object.
 */
package com.syvonix.finochat.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvonix.finochat.sdkcommon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.ssl.Fingerprint;

import kotlin.text.StringsKt;

public class FinoChatOption {
    // 服务器地址相关配置
    private String apiURL = "https://mini.chatvendor.example";
    private String apiPrefix = "/api/v1"; // api 前缀，不填默认为"/api/v1"
    private String appletApiURL = null;
    private String appletApiPrefix = null;
    /**
     * Starts as an empty mutable list. setAllowedFingerprints replaces the reference, and
     * getAllowedFingerprints returns that same list, so edits made through the getter change this
     * option's state.
     */
    private List<Fingerprint> allowedFingerprints = new ArrayList<>();
    private boolean pin = false;


    // app相关配置
    private String appKey = "appKey可通过星河科技官网申请";
    private String appletAppKey = "";
    private String appletAppSecret = "";
    private String appId = "appKey可通过星河科技官网申请";
    public String channelId = "finchat_app";
    private String appType = "RETAIL";
    private boolean isAppDebug = false;
    private String sdkVersion = "1.0.0";
    private int logLevel = Log.WARN;
    private String logTagPrefix = "";


    /**
     * 初始化后台通知栏
     */
    private Notification notification = new Notification();

    /**
     * Stays 0 until setThemeId is called, and nothing in this class checks the value.
     */
    private int themeId = 0;

    public String appConfigType = "mobile";

    private ShareParams shareParams = new ShareParams();
    private Settings settings = new Settings();
    public Swan swan = new Swan();
    public FinoWebView finoWebView = new FinoWebView();
    public PushConfig pushConfig = new PushConfig();
    /**
     * defaultConfig and appConfig are two separate instances, so changing one does not affect the
     * other.
     */
    public AppConfig defaultConfig = new AppConfig();
    public AppConfig appConfig = new AppConfig();

    /**
     * Has no initializer, so getThemeMap returns null until setThemeMap is called.
     */
    private Map<String, Integer> themeMap;

    public List<Fingerprint> getAllowedFingerprints() {
        return allowedFingerprints;
    }

    /**
     * Normalizes on read: a prefix without a trailing slash gets one appended and stored. For
     * example, the default "/api/v1" becomes "/api/v1/", and later calls return it unchanged. A
     * prefix set to null throws NullPointerException here.
     */
    public String getApiPrefix() {
        if (!apiPrefix.endsWith("/")) {
            apiPrefix = apiPrefix + "/";
        }
        return apiPrefix;
    }

    public String getApiURL() {
        return apiURL;
    }

    /**
     * Returns apiURL unchanged unless it ends in a slash. Otherwise it returns StringsKt.substringBeforeLast's result. A
     * null apiURL throws here.
     */
    public String getApiURLTrimmed() {
        return apiURL.endsWith("/") ? StringsKt.substringBeforeLast(apiURL, "/", apiURL) : apiURL;

    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppType() {
        return appType;
    }

    /**
     * A non-null applet prefix is normalized and stored the same way, so "/applet" becomes
     * "/applet/". When it is null, the main prefix comes from getApiPrefix, which may append a
     * slash to apiPrefix as a side effect.
     */
    public String getAppletApiPrefix() {
        if (appletApiPrefix != null && !appletApiPrefix.endsWith("/")) {
            appletApiPrefix += "/";
        }
        return appletApiPrefix == null ? getApiPrefix() : appletApiPrefix;
    }

    /**
     * Falls back only for null: an empty string is returned as is, and no slash trimming happens
     * here.
     */
    public String getAppletApiURL() {
        return appletApiURL ==null? getApiURL() : appletApiURL;
    }

    public String getAppletAppKey() {
        return appletAppKey;
    }

    public String getAppletAppSecret() {
        return appletAppSecret;
    }

    /**
     * Boxes the int field. setLogLevel unboxes its argument, so passing it a null Integer throws
     * NullPointerException.
     */
    public Integer getLogLevel() {
        return logLevel;
    }

    public String getLogTagPrefix() {
        return logTagPrefix;
    }

    public Notification getNotification() {
        return notification;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Settings getSettings() {
        return settings;
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public int getThemeId() {
        return themeId;
    }

    public Map<String, Integer> getThemeMap() {
        return themeMap;
    }

    public boolean isAppDebug() {
        return isAppDebug;
    }

    public boolean isPin() {
        return pin;
    }

    public void setAllowedFingerprints(List<Fingerprint> allowedFingerprints) {
        this.allowedFingerprints = allowedFingerprints;
    }

    /**
     * Stored as given; the trailing slash is added later by getApiPrefix.
     */
    public void setApiPrefix(String apiPrefix) {
        this.apiPrefix = apiPrefix;
    }

    public void setApiURL(String apiURL) {
        this.apiURL = apiURL;
    }

    public void setAppDebug(boolean appDebug) {
        isAppDebug = appDebug;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * Passing null restores the fallback to the main prefix in getAppletApiPrefix.
     */
    public void setAppletApiPrefix(String appletApiPrefix) {
        this.appletApiPrefix = appletApiPrefix;
    }

    /**
     * Passing null restores the fallback to apiURL in getAppletApiURL.
     */
    public void setAppletApiURL(String appletApiURL) {
        this.appletApiURL = appletApiURL;
    }

    public void setAppletAppKey(String appletAppKey) {
        this.appletAppKey = appletAppKey;
    }

    public void setAppletAppSecret(String appletAppSecret) {
        this.appletAppSecret = appletAppSecret;
    }

    public void setLogLevel(Integer logLevel) {
        this.logLevel = logLevel;
    }

    public void setLogTagPrefix(String logTagPrefix) {
        this.logTagPrefix = logTagPrefix;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public void setPin(boolean pin) {
        this.pin = pin;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public void setShareParams(ShareParams shareParams) {
        this.shareParams = shareParams;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setThemeMap(Map<String, Integer> themeMap) {
        this.themeMap = themeMap;
    }

    /**
     * 第三方微信分享，设置微信的appId
     */
    public static class ShareParams {
        /**
         * The share ids default to empty strings rather than null.
         */
        public String wechatAppId = "";
        public String qqAppId = "";
        public String weiBoAppKey = "";
        public String miniProgramId = ""; //chat跳转applet显示的小程序id
        /**
         * Defaults to a drawable resource id from the sdkcommon resources.
         */
        public int appletAvatar = R.drawable.fc_default_applet_avatar;
    }

    /**
     * A static class, so it can be created without an enclosing option. Each enable method only
     * sets its flag to true, storing credentials where it takes them. None of them turns a service
     * off; that takes assigning the public flag directly.
     */
    public static class PushConfig {

        /**
         * 是否使用小米推送
         */
        public boolean enableMiPush;

        /**
         * 小米推送的appId
         */
        public String miPushAppId;

        /**
         * 小米推送的appKey
         */
        public String miPushAppKey;

        /**
         * 是否使用华为推送
         */
        public boolean enableHuaweiPush;

        /**
         * 是否使用vivo推送
         */
        public boolean enableVivoPush;

        /**
         * 是否使用OPPO推送
         */
        public boolean enableOppoPush;

        public String oppoPushAppKey;

        public String oppoPushAppSecret;

        /**
         * Takes no credentials, unlike enableMiPush and enableOppoPush.
         */
        public void enableHuaweiPush() {
            enableHuaweiPush = true;
        }

        public void enableMiPush(String appId, String appKey) {
            enableMiPush = true;
            this.miPushAppId = appId;
            this.miPushAppKey = appKey;
        }

        public void enableOppoPush(String appKey, String appSecret) {
            enableOppoPush = true;
            this.oppoPushAppKey = appKey;
            this.oppoPushAppSecret = appSecret;
        }

        public void enableVivoPush() {
            enableVivoPush = true;
        }

    }

    /**
     * A non-static inner class, so outside code needs an existing option to create one, as in
     * option.new Notification(). The same holds for FinoWebView, Swan and Settings.
     */
    public class Notification {
        public String notificationTitle = "";
        public String notificationSubtitle = "正在后台运行";
        /**
         * Has no initializer, so the icon resource id is 0 until assigned.
         */
        public int notificationIcon;
        public boolean notificationForeground = true;
        public boolean isNotificationEnable = true;
    }

    public class FinoWebView {
        /**
         * 是否隐藏webView标题
         */
        public boolean isHideWebTitle = false;

        /**
         * 是否开启全屏
         */
        public boolean isWebFullScreen = false;

        /**
         * 是否跳过确认步骤，直接回退到初始页面
         */
        public boolean isSkipWebHistory = false;

        public boolean isUrlPreview = true;
    }

    public class Swan {

        /**
         * 流客接入方式
         * A-直接转入人工客服
         * B-优先进入机器人客服，停留超过“客服最长等待时间”后自动转入人工客服（默认B）
         * C-优先进入机器人客服
         * D-优先进入人机协同客服
         */
        public String dispatchMode = "B";

        public boolean isHideConsultCard = false;

        public boolean isDisableCustomerCard = false;

        /**
         * 是否禁用转接顾问
         */
        public boolean isDisableConsultant = false;

        /**
         * 是否禁用加载v1,v2 获取机器人会话roomId
         */
        public boolean isDisableServiceBotRoomJump = false;

        /**
         * 发送消息前的敏感词校验
         */
        public boolean sensitiveWords = false;

        /**
         * 用于控制是否显示企业空间业务模板
         */
        public boolean isShowBusinessTemplate = true;

        /**
         * 是否使用v2版本的业务模板
         */
        public boolean isUseV2BusinessTemplate = false;

        /**
         * 业务列表需要使用的类型，
         * SAAS传入SAAS，PAAS传入PAAS
         */
        public String businessType = "SAAS";

        // eg:{1_"request_application":callback(null){applet_params},2_"need_approval":...3__}
        public Map<String, IShareWxAppletCallback> shareAppletParams = new HashMap<>();

        public boolean isSecurityTemplate = true;

        /**
         * Null until a callback is assigned.
         */
        public IInviteCallback inviteCallback;
    }

    /**
     * A static data holder that IShareWxAppletCallback.params() returns; all of its fields start
     * as null.
     */
    public static class ShareAppletParams {
        public String logo;
        public String type;
        public String name;
        public String title;
        public String shareType;
        public String path;
        public String miniProgramId;
        public String description;
    }

    public class Settings {
        public boolean isWorkTab = true;

        /**
         * sdk 初始化失败时是否回到登录页面
         */
        public boolean nullSessionToLauncher = false;

        /**
         *  登录密码加密方式，true使用sha256 false使用md5
         */
        public boolean encryptPasswordWithSha256 = false;

        /**
         * 接入模式
         * true 大客户接入
         * false saas接入
         */
        public boolean isSaas = false;

        /**
         * 配置双向认证证书
         */
        public String sslCertName = null;

        /**
         * 在SDK里添加一个开启网络抓包的开关
         * 只有应用内引入SDK设置该开关为true后
         * 设备才具有网络抓包的功能
         */
        public boolean isCloudSecret = true;

        /**
         * Does nothing when the context is null or the name is null or empty, leaving both this
         * field and RestClient unchanged. Otherwise it stores the name here and, together with the
         * context, in static RestClient fields, so the last successful call wins for the whole
         * process. Assigning sslCertName directly skips the RestClient update.
         */
        public void setSslCertName(Context context, String certName) {
            if (context == null || TextUtils.isEmpty(certName)) {
                return;
            }
            this.sslCertName = certName;
            RestClient.sContext = context;
            RestClient.sSslCertName = certName;
        }
    }

    /**
     * Swan.inviteCallback holds an implementation of this interface, and its params() supplies the
     * InviteParams.
     */
    public interface IInviteCallback {
        InviteParams params();
    }

    /**
     * Implementations are stored per key in Swan.shareAppletParams, and params() supplies a
     * ShareAppletParams.
     */
    public interface IShareWxAppletCallback {
        ShareAppletParams params();
    }

    /**
     * A static data holder; both URLs are null until assigned.
     */
    public static class InviteParams {
        public String openAccountUrl;

        /**
         * 跳转到登录界面需要传入的url
         */
        public String loginUrl;
    }
}
