/*
 * Contract for code that reacts to tags being added or removed and that exposes a request code, a
 * status and a set of tags.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.model;

import com.syvonix.finochat.model.tags.TagResult;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public interface TagsCallback {
    void onAdded(@NotNull TagResult tag);

    void onRemoved(@NotNull TagResult tag);

    int getRequestCode();

    int getStatus();

    @NotNull
    HashSet<TagResult> getDate();
}
