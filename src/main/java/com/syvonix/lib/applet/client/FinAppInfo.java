/*
 * Describes one applet as a plain mutable bean: identity, display texts and images, version and
 * gray-release flag, group, a free-form info map, a sequence number and start parameters. Every
 * property has a getter and setter with no checks, so nulls and any values pass straight through.
 * StartParams carries the launch page, launch parameters, scene and an optional referrer JSON
 * object. It defines value equality over those four fields and a deep copy for handing out
 * independent instances.
 */
package com.syvonix.lib.applet.client;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;

public class FinAppInfo {
    
    private String appAvatar;
    private String appDescription;
    private String appGroup;
    private String appId;
    private String appPath;
    private String appTag;
    private String appThumbnail;
    private String appTitle;
    private String appVersion;
    private String appVersionDescription;
    private String fromAppId;
    private boolean isGrayVersion;
    private String groupName;
    /**
     * Stored by reference, so callers and this instance share the same map object.
     */
    private Map<String, Object> info;
    /**
     * Starts at -1 instead of Java's default 0, so an instance whose sequence was never set
     * differs from one set to 0.
     */
    private int sequence = -1;
    /**
     * This is null until setStartParams is called. The setter keeps the given object, so callers
     * use StartParams.deepCopy to avoid shared edits.
     */
    private StartParams startParams;
    private String userId;

    public String getAppAvatar() {
        return appAvatar;
    }

    public void setAppAvatar(String appAvatar) {
        this.appAvatar = appAvatar;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppGroup() {
        return appGroup;
    }

    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppTag() {
        return appTag;
    }

    public void setAppTag(String appTag) {
        this.appTag = appTag;
    }

    public String getAppThumbnail() {
        return appThumbnail;
    }

    public void setAppThumbnail(String appThumbnail) {
        this.appThumbnail = appThumbnail;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersionDescription() {
        return appVersionDescription;
    }

    public void setAppVersionDescription(String appVersionDescription) {
        this.appVersionDescription = appVersionDescription;
    }

    public String getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(String fromAppId) {
        this.fromAppId = fromAppId;
    }

    public boolean isGrayVersion() {
        return isGrayVersion;
    }

    public void setGrayVersion(boolean grayVersion) {
        isGrayVersion = grayVersion;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public StartParams getStartParams() {
        return startParams;
    }

    public void setStartParams(StartParams startParams) {
        this.startParams = startParams;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Its fields are public and mutable, and hashCode depends on all four. An instance used as a
     * hash key must therefore not be changed after insertion.
     */
    public static class StartParams {
        public String pageURL;
        public String launchParams;
        public String scene;
        public JsonObject referrerInfo;

        /**
         * This form leaves referrerInfo null, and equals treats it as matching another null
         * referrerInfo.
         */
        public StartParams(String pageURL, String launchParams, String scene) {
            this.pageURL = pageURL;
            this.launchParams = launchParams;
            this.scene = scene;
        }

        public StartParams(String pageURL, String launchParams, String scene, JsonObject referrerInfo) {
            this.pageURL = pageURL;
            this.launchParams = launchParams;
            this.scene = scene;
            this.referrerInfo = referrerInfo;
        }

        /**
         * This copies this object and its referrerInfo JsonObject, so changing the copy's
         * referrerInfo members does not affect the original.
         */
        public StartParams deepCopy() {
            return new StartParams(pageURL, launchParams, scene,
                    referrerInfo == null ? null : referrerInfo.deepCopy());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares exact runtime classes, so a subclass instance never equals a plain
            // StartParams even when every field matches.
            if (o == null || StartParams.class != o.getClass()) return false;
            StartParams that = (StartParams) o;
            // Objects.equals treats two nulls as equal. The referrerInfo check uses Gson's
            // JsonObject equality, which compares members.
            return Objects.equals(pageURL, that.pageURL) &&
                    Objects.equals(launchParams, that.launchParams) &&
                    Objects.equals(scene, that.scene) &&
                    Objects.equals(referrerInfo, that.referrerInfo);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, so equal objects get equal hash
            // codes.
            return Objects.hash(pageURL, launchParams, scene, referrerInfo);
        }
    }

}
