/*
 * Holds the observable state of the file search screen as nine MutableLiveData holders. Observers
 * read and write the holders through the getters. The main constructor seeds each holder with a
 * starting value: search home on, not empty, not loading, empty lists and SparseArray, and empty
 * hint and capacity text. LiveData.setValue must run on the main thread, so the object has to be
 * built there. The no-arg constructor creates every holder new through the default-mask
 * constructor, so each state has its own holders.
 */
package com.syvonix.finochat.netdisk.search.model;

import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileSearchState {
    @NotNull
    private final MutableLiveData<Boolean> isInSearchHome;
    @NotNull
    private final MutableLiveData<Boolean> isEmpty;
    @NotNull
    private final MutableLiveData<ArrayList<FileTypeFilter>> fileTypeFilters;
    @NotNull
    private final MutableLiveData<ArrayList<SpaceFile>> spaceFiles;
    /**
     * Maps int keys to tag strings. This is the only holder field not declared final, though no
     * setter for it is defined here.
     */
    @NotNull
    private MutableLiveData<SparseArray<String>> selectedTags;
    @NotNull
    private final MutableLiveData<ArrayList<SearchContentItem>> searchContentItems;
    /**
     * Starts as an empty string.
     */
    @NotNull
    private final MutableLiveData<CharSequence> emptyHint;
    @NotNull
    private final MutableLiveData<Boolean> isLoading;
    /**
     * Holds capacity as display text and starts as "".
     */
    @NotNull
    private final MutableLiveData<String> capacity;

    @NotNull
    public final MutableLiveData<String> getCapacity() {
        return this.capacity;
    }

    @NotNull
    public final MutableLiveData<CharSequence> getEmptyHint() {
        return this.emptyHint;
    }

    @NotNull
    public final MutableLiveData<ArrayList<FileTypeFilter>> getFileTypeFilters() {
        return this.fileTypeFilters;
    }

    @NotNull
    public final MutableLiveData<ArrayList<SearchContentItem>> getSearchContentItems() {
        return this.searchContentItems;
    }

    @NotNull
    public final MutableLiveData<SparseArray<String>> getSelectedTags() {
        return this.selectedTags;
    }

    /**
     * LiveData does not override equals, so each comparison is by identity. Two states are equal
     * only when they share the same nine holder objects, whatever values the holders contain.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (!(this == other) && !(other instanceof FileSearchState)) {
            return false;
        } else {
            // Reached only when other is this same reference or is a FileSearchState, so the cast
            // cannot fail.
            FileSearchState f = (FileSearchState) other;
            // Compares the nine holders with Intrinsics.areEqual in declaration order. Keep this list in
            // step with hashCode.
            return Intrinsics.areEqual(this.isInSearchHome, f.isInSearchHome) && Intrinsics
                    .areEqual(this.isEmpty, f.isEmpty)
                    && Intrinsics
                    .areEqual(this.fileTypeFilters, f.fileTypeFilters)
                    && Intrinsics
                    .areEqual(this.spaceFiles, f.spaceFiles)
                    && Intrinsics
                    .areEqual(this.selectedTags, f.selectedTags)
                    && Intrinsics
                    .areEqual(this.searchContentItems, f.searchContentItems)
                    && Intrinsics
                    .areEqual(this.emptyHint, f.emptyHint)
                    && Intrinsics
                    .areEqual(this.isLoading, f.isLoading) && Intrinsics
                    .areEqual(this.capacity, f.capacity);
        }
    }

    @NotNull
    public final MutableLiveData<ArrayList<SpaceFile>> getSpaceFiles() {
        return this.spaceFiles;
    }

    @NotNull
    public final MutableLiveData<Boolean> isEmpty() {
        return this.isEmpty;
    }

    @NotNull
    public final MutableLiveData<Boolean> getIsInSearchHome() {
        return this.isInSearchHome;
    }

    /**
     * Uses the same nine holders in the same order as equals, each with its identity hash. With
     * hashes h1 to h9 the result is (((h1*31+h2)*31+h3)...)*31+h9, and int overflow wraps. The
     * null branches never run, because the constructor rejects null.
     */
    @Override
    public int hashCode() {
        MutableLiveData field = this.isInSearchHome;
        int result = (field != null ? field.hashCode() : 0) * 31;
        field = this.isEmpty;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.fileTypeFilters;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.spaceFiles;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.selectedTags;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.searchContentItems;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.emptyHint;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.isLoading;
        result = (result + (field != null ? field.hashCode() : 0)) * 31;
        field = this.capacity;
        return result + (field != null ? field.hashCode() : 0);
    }

    @NotNull
    public final MutableLiveData<Boolean> isLoading() {
        return this.isLoading;
    }

    @Override
    @NotNull
    public String toString() {
        // Each holder prints through the default Object.toString, so the output shows which holder
        // instances are used, not their values.
        return "FileSearchUIController(isInSearchHome=" + this.isInSearchHome
                + ", isEmpty=" + this.isEmpty + ", fileTypeFilters="
                + this.fileTypeFilters + ", spaceFiles=" + this.spaceFiles
                + ", selectedTags=" + this.selectedTags + ", searchContentItems="
                + this.searchContentItems + ", emptyHint=" + this.emptyHint
                + ", isLoading=" + this.isLoading + ", capacity=" + this.capacity
                + ")";
    }

    /**
     * 511 is binary 111111111, which sets all nine mask bits, so every holder is a new
     * MutableLiveData; the nulls are never used.
     */
    public FileSearchState() {
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    /**
     * Any value already held by a passed-in holder is overwritten by the seeding below, and
     * observers already attached are notified of the new value.
     */
    public FileSearchState(@NotNull MutableLiveData<Boolean> isInSearchHome, @NotNull MutableLiveData<Boolean> isEmpty,
            @NotNull MutableLiveData<ArrayList<FileTypeFilter>> fileTypeFilters,
            @NotNull MutableLiveData<ArrayList<SpaceFile>> spaceFiles, @NotNull MutableLiveData<SparseArray<String>> selectedTags,
            @NotNull MutableLiveData<ArrayList<SearchContentItem>> searchContentItems,
            @NotNull MutableLiveData<CharSequence> emptyHint, @NotNull MutableLiveData<Boolean> isLoading,
            @NotNull MutableLiveData<String> capacity) {
        Intrinsics.checkParameterIsNotNull(isInSearchHome, "isInSearchHome");
        Intrinsics.checkParameterIsNotNull(isEmpty, "isEmpty");
        Intrinsics.checkParameterIsNotNull(fileTypeFilters, "fileTypeFilters");
        Intrinsics.checkParameterIsNotNull(spaceFiles, "spaceFiles");
        Intrinsics.checkParameterIsNotNull(selectedTags, "selectedTags");
        Intrinsics.checkParameterIsNotNull(searchContentItems, "searchContentItems");
        Intrinsics.checkParameterIsNotNull(emptyHint, "emptyHint");
        Intrinsics.checkParameterIsNotNull(isLoading, "isLoading");
        Intrinsics.checkParameterIsNotNull(capacity, "capacity");
        this.isInSearchHome = isInSearchHome;
        this.isEmpty = isEmpty;
        this.fileTypeFilters = fileTypeFilters;
        this.spaceFiles = spaceFiles;
        this.selectedTags = selectedTags;
        this.searchContentItems = searchContentItems;
        this.emptyHint = emptyHint;
        this.isLoading = isLoading;
        this.capacity = capacity;
        // Seeds every holder so that observers and getters find a non-null value from the start.
        this.isInSearchHome.setValue(true);
        this.isEmpty.setValue(false);
        this.fileTypeFilters.setValue(new ArrayList());
        this.spaceFiles.setValue(new ArrayList());
        this.selectedTags.setValue(new SparseArray());
        this.searchContentItems.setValue(new ArrayList());
        this.emptyHint.setValue("");
        this.isLoading.setValue(false);
        this.capacity.setValue("");
    }

    // 默认参数构造：mask 中置位的参数改用新建的 x
    public FileSearchState(MutableLiveData isInSearchHome, MutableLiveData isEmpty, MutableLiveData fileTypeFilters, MutableLiveData spaceFiles, MutableLiveData selectedTags,
            MutableLiveData searchContentItems, MutableLiveData emptyHint, MutableLiveData isLoading, MutableLiveData capacity, int mask, DefaultConstructorMarker marker) {
        // Bit 1 selects the first parameter and each following bit the next, up to 256 for
        // capacity. With mask 3, isInSearchHome and isEmpty get new holders and the other seven
        // come from the arguments. marker is not read.
        this((mask & 1) != 0 ? new MutableLiveData() : isInSearchHome,
                (mask & 2) != 0 ? new MutableLiveData() : isEmpty,
                (mask & 4) != 0 ? new MutableLiveData() : fileTypeFilters,
                (mask & 8) != 0 ? new MutableLiveData() : spaceFiles,
                (mask & 16) != 0 ? new MutableLiveData() : selectedTags,
                (mask & 32) != 0 ? new MutableLiveData() : searchContentItems,
                (mask & 64) != 0 ? new MutableLiveData() : emptyHint,
                (mask & 128) != 0 ? new MutableLiveData() : isLoading,
                (mask & 256) != 0 ? new MutableLiveData() : capacity);
    }
}
