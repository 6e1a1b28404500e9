/*
 * Groups the result lists of one search, with one nullable ArrayList per result category under
 * keys such as contactInfo and messageInfo. SearchDataResp holds it, and Gson fills it from the
 * data object. A category absent from the JSON stays null rather than empty, and the getters hand
 * out the stored lists directly.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class SearchData {

    @SerializedName("contactInfo")
    @Nullable
    private final ArrayList<SearchContactInfo> contactInfo;
    @SerializedName("messageInfo")
    @Nullable
    private final ArrayList<SearchMessageInfo> messageInfo;
    @SerializedName("knowledgeInfo")
    @Nullable
    private final ArrayList<SearchKnowledge> knowledgeInfo;
    @SerializedName("appletInfo")
    @Nullable
    private final ArrayList<SearchAppletInfo> appletInfo;
    @SerializedName("channelInfo")
    @Nullable
    private final ArrayList<SearchChannelInfo> channelInfo;
    @SerializedName("shareNetdiskInfo")
    @Nullable
    private final ArrayList<ShareNetdiskInfo> shareNetdiskInfo;
    /**
     * Tag results reuse SearchContactInfo as their element type, so each tag hit carries the same
     * fields as a contact hit.
     */
    @SerializedName("tagInfo")
    @Nullable
    private final ArrayList<SearchContactInfo> tagInfo;

    /**
     * Accepts null for any category and stores each list without copying, so a response built by
     * hand can leave unused categories null.
     */
    public SearchData(@Nullable ArrayList<SearchContactInfo> contactInfo, @Nullable ArrayList<SearchMessageInfo> messageInfo, @Nullable ArrayList<SearchKnowledge> knowledgeInfo, @Nullable ArrayList<SearchAppletInfo> appletInfo, @Nullable ArrayList<SearchChannelInfo> channelInfo, @Nullable ArrayList<ShareNetdiskInfo> shareNetdiskInfo, @Nullable ArrayList<SearchContactInfo> tagInfo) {
        this.contactInfo = contactInfo;
        this.messageInfo = messageInfo;
        this.knowledgeInfo = knowledgeInfo;
        this.appletInfo = appletInfo;
        this.channelInfo = channelInfo;
        this.shareNetdiskInfo = shareNetdiskInfo;
        this.tagInfo = tagInfo;
    }

    /**
     * Returns null when appletInfo was absent. As with every getter here, callers must check for
     * null before iterating.
     */
    @Nullable
    public final ArrayList<SearchAppletInfo> getAppletInfo() {
        return this.appletInfo;
    }

    @Nullable
    public final ArrayList<SearchChannelInfo> getChannelInfo() {
        return this.channelInfo;
    }

    @Nullable
    public final ArrayList<SearchContactInfo> getContactInfo() {
        return this.contactInfo;
    }

    @Nullable
    public final ArrayList<SearchKnowledge> getKnowledgeInfo() {
        return this.knowledgeInfo;
    }

    @Nullable
    public final ArrayList<SearchMessageInfo> getMessageInfo() {
        return this.messageInfo;
    }

    @Nullable
    public final ArrayList<ShareNetdiskInfo> getShareNetdiskInfo() {
        return this.shareNetdiskInfo;
    }

    @Nullable
    public final ArrayList<SearchContactInfo> getTagInfo() {
        return this.tagInfo;
    }
}
