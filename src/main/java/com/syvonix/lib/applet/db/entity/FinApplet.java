/*
 * Plain data holder for one applet record: identity, display text, location, release details,
 * platform and app type lists, a free-form info map, and usage counters. Every field is private
 * and reached only through a matching getter and setter, or set all at once by the full
 * constructor. No method validates or copies anything; each setter and the full constructor store
 * the value exactly as given, and each getter returns what was stored.
 */
package com.syvonix.lib.applet.db.entity;

import java.util.List;
import java.util.Map;

public class FinApplet {

    private String id;
    private String name;
    private String type;
    private String icon;
    private String description;
    private String url;
    private String developer;
    private String groupName;
    private String state;
    private String path;
    private String version;
    private String versionDescription;
    /**
     * Primitive, so a record built with the no-argument constructor reads 0 here rather than null.
     */
    private int sequence;
    /**
     * Primitive boolean defaulting to false; its getter is named getInGrayRelease rather than
     * using the is prefix.
     */
    private boolean inGrayRelease;
    private String tag;
    private String thumbnail;
    private String group;
    private String fileMd5;
    /**
     * Both list fields hold the caller's list by reference, so later changes the caller makes to
     * that list show up in this record too.
     */
    private List<String> osType;
    private List<String> appType;
    /**
     * Values are typed Object, so a reader must check or cast each value it takes out; null is
     * possible when nothing set the map.
     */
    private Map<String, Object> info;
    /**
     * timeLastUsed is a long and numberUsed an int, so incrementing numberUsed past
     * Integer.MAX_VALUE wraps to a negative count.
     */
    private long timeLastUsed;
    private int numberUsed;
    public final static String INFO_MAP_KEY_FIN_STORE_APP = "finStoreApp";

    /**
     * Leaves every object field null, both int fields and timeLastUsed at zero, and inGrayRelease
     * false, so callers must fill the fields through the setters.
     */
    public FinApplet() {
    }

    /**
     * Assigns all twenty-three fields in declaration order; osType, appType and info are kept as
     * the same objects passed in, not copies.
     */
    public FinApplet(String id, String name, String type, String icon, String description, String url, String developer, String groupName, String state, String path, String version, String versionDescription, int sequence, boolean inGrayRelease, String tag, String thumbnail, String group, String fileMd5, List<String> osType, List<String> appType, Map<String, Object> info, long timeLastUsed, int numberUsed) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.description = description;
        this.url = url;
        this.developer = developer;
        this.groupName = groupName;
        this.state = state;
        this.path = path;
        this.version = version;
        this.versionDescription = versionDescription;
        this.sequence = sequence;
        this.inGrayRelease = inGrayRelease;
        this.tag = tag;
        this.thumbnail = thumbnail;
        this.group = group;
        this.fileMd5 = fileMd5;
        this.osType = osType;
        this.appType = appType;
        this.info = info;
        this.timeLastUsed = timeLastUsed;
        this.numberUsed = numberUsed;
    }

    public List<String> getAppType() {
        return appType;
    }

    public String getDescription() {
        return description;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getGroup() {
        return group;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public boolean getInGrayRelease() {
        return inGrayRelease;
    }

    /**
     * Returns the stored map itself, so putting entries into the result changes this record.
     */
    public Map<String, Object> getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public int getNumberUsed() {
        return numberUsed;
    }

    /**
     * Returns the stored list itself; the same holds for getAppType.
     */
    public List<String> getOsType() {
        return osType;
    }

    public String getPath() {
        return path;
    }

    public int getSequence() {
        return sequence;
    }

    public String getState() {
        return state;
    }

    public String getTag() {
        return tag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTimeLastUsed() {
        return timeLastUsed;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    /**
     * Stores the reference as given; passing null clears the list, and no check rejects a null or
     * empty list.
     */
    public void setAppType(List<String> appType) {
        this.appType = appType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInGrayRelease(boolean inGrayRelease) {
        this.inGrayRelease = inGrayRelease;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accepts any int, including negative values, with no bounds check.
     */
    public void setNumberUsed(int numberUsed) {
        this.numberUsed = numberUsed;
    }

    public void setOsType(List<String> osType) {
        this.osType = osType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Stores the value unchanged; nothing here fixes its unit or compares it with the current
     * time.
     */
    public void setTimeLastUsed(long timeLastUsed) {
        this.timeLastUsed = timeLastUsed;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

}
