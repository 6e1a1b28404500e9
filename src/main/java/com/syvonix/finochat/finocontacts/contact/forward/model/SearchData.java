/*
 * The payload of a search response: the Gson-mapped contactInfo list of SearchContactInfo entries.
 * The list is nullable, so callers must check it before iterating.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class SearchData {
    @SerializedName(
        value = "contactInfo"
    )
    @Nullable
    private final ArrayList<SearchContactInfo> contactInfo;

    @Nullable
    public final ArrayList<SearchContactInfo> getContactInfo() {
        return this.contactInfo;
    }

    public SearchData(@Nullable ArrayList<SearchContactInfo> contactInfo) {
        this.contactInfo = contactInfo;
    }
}
