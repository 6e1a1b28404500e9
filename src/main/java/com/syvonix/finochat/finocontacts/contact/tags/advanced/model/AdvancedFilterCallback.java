/*
 * Callback contract for an advanced tag filter: it reports a count and a mode, receives a selected
 * TagResult (possibly null) and preview requests, and exposes two maps from TagResult to View.
 */
package com.syvonix.finochat.finocontacts.contact.tags.advanced.model;

import android.view.View;

import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.model.tags.TagUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdvancedFilterCallback {
    int getCount();

    int getMode();

    void onSelected(@Nullable TagResult selected);

    void toPreview(@NotNull ArrayList<TagUser> users, @Nullable String imageUrl);

    @NotNull
    HashMap<TagResult, View> getOverlayData();

    @NotNull
    HashMap<TagResult, View> getRemovalData();
}
