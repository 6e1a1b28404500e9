package org.gallarel.androidsdk.rest.model.message;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/** An applet card's info, named as the card carries it (the SDK's Gson would read app_id...). */
public class AppletInfo {
    @SerializedName("appId") public String appId;
    @SerializedName("appTitle") public String appTitle;
    @SerializedName("appAvatar") public String appAvatar;
    @SerializedName("appDescription") public String appDescription;
    @SerializedName("appThumbnail") public String appThumbnail;
    @SerializedName("appVersion") public String appVersion;
    @SerializedName("appInfo") public JsonElement appInfo;
    @SerializedName("appStartParams") public AppStartParams appStartParams;

    public static class AppStartParams {
        @SerializedName("pageURL") public String pageURL;
    }

    public String getAppId() { return appId; }
    public String getAppTitle() { return appTitle; }
    public String getAppAvatar() { return appAvatar; }
    public String getAppDescription() { return appDescription; }
    public String getAppThumbnail() { return appThumbnail; }
    public String getAppVersion() { return appVersion; }
}
