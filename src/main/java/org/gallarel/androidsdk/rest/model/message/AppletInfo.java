package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.JsonElement;

public class AppletInfo {
    public String appId;
    public String appTitle;
    public String appAvatar;
    public String appDescription;
    public String appThumbnail;
    public String appVersion;
    public JsonElement appInfo;
    public AppStartParams appStartParams;

    public static class AppStartParams {
        public String pageURL;
    }

    public String getAppId() { return appId; }
    public String getAppTitle() { return appTitle; }
    public String getAppAvatar() { return appAvatar; }
    public String getAppDescription() { return appDescription; }
    public String getAppThumbnail() { return appThumbnail; }
    public String getAppVersion() { return appVersion; }
}
