package com.syvonix.finochat.netdisk.search.model;

import android.util.SparseArray;

import androidx.lifecycle.x;

import com.syvonix.finochat.model.space.SpaceFile;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import r.e0.d.DefaultConstructorMarker;
import r.e0.d.Intrinsics;

/**
 * Groups the file search screen's state as nine x holders.
 */
public final class FileSearchState {
    @NotNull
    private final x<Boolean> isInSearchHome;
    @NotNull
    private final x<Boolean> isEmpty;
    @NotNull
    private final x<ArrayList<FileTypeFilter>> fileTypeFilters;
    @NotNull
    private final x<ArrayList<SpaceFile>> spaceFiles;
    /**
     * selectedTags is the only non-final holder field, yet it still feeds equals and hashCode.
     */
    @NotNull
    private x<SparseArray<String>> selectedTags;
    @NotNull
    private final x<ArrayList<SearchContentItem>> searchContentItems;
    @NotNull
    private final x<CharSequence> emptyHint;
    @NotNull
    private final x<Boolean> isLoading;
    @NotNull
    private final x<String> capacity;

    @NotNull
    public final x<String> getCapacity() {
        return this.capacity;
    }

    @NotNull
    public final x<CharSequence> getEmptyHint() {
        return this.emptyHint;
    }

    @NotNull
    public final x<ArrayList<FileTypeFilter>> getFileTypeFilters() {
        return this.fileTypeFilters;
    }

    @NotNull
    public final x<ArrayList<SearchContentItem>> getSearchContentItems() {
        return this.searchContentItems;
    }

    @NotNull
    public final x<SparseArray<String>> getSelectedTags() {
        return this.selectedTags;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // A null or foreign other returns false. The same instance falls through and compares
        // equal field by field.
        if (!(this == other) && !(other instanceof FileSearchState)) {
            return false;
        } else {
            FileSearchState f = (FileSearchState) other;
            // Compares the nine holders with Intrinsics.a in declaration order. Keep this list in
            // step with hashCode.
            return Intrinsics.a(this.isInSearchHome, f.isInSearchHome) && Intrinsics
                    .a(this.isEmpty, f.isEmpty)
                    && Intrinsics
                    .a(this.fileTypeFilters, f.fileTypeFilters)
                    && Intrinsics
                    .a(this.spaceFiles, f.spaceFiles)
                    && Intrinsics
                    .a(this.selectedTags, f.selectedTags)
                    && Intrinsics
                    .a(this.searchContentItems, f.searchContentItems)
                    && Intrinsics
                    .a(this.emptyHint, f.emptyHint)
                    && Intrinsics
                    .a(this.isLoading, f.isLoading) && Intrinsics
                    .a(this.capacity, f.capacity);
        }
    }

    @NotNull
    public final x<ArrayList<SpaceFile>> getSpaceFiles() {
        return this.spaceFiles;
    }

    @NotNull
    public final x<Boolean> isEmpty() {
        return this.isEmpty;
    }

    @NotNull
    public final x<Boolean> getIsInSearchHome() {
        return this.isInSearchHome;
    }

    @Override
    public int hashCode() {
        // A 31-based hash over the same nine fields as equals, in the same order. A new field must
        // be added to both.
        x field = this.isInSearchHome;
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
    public final x<Boolean> isLoading() {
        return this.isLoading;
    }

    @Override
    @NotNull
    public String toString() {
        return "FileSearchUIController(isInSearchHome=" + this.isInSearchHome
                + ", isEmpty=" + this.isEmpty + ", fileTypeFilters="
                + this.fileTypeFilters + ", spaceFiles=" + this.spaceFiles
                + ", selectedTags=" + this.selectedTags + ", searchContentItems="
                + this.searchContentItems + ", emptyHint=" + this.emptyHint
                + ", isLoading=" + this.isLoading + ", capacity=" + this.capacity
                + ")";
    }

    public FileSearchState() {
        // Mask 511 is binary 111111111: all nine bits are set, so every holder is created fresh
        // and the nulls passed here are never used.
        this(null, null, null, null, null, null, null, null, null, 511, null);
    }

    public FileSearchState(@NotNull x<Boolean> isInSearchHome, @NotNull x<Boolean> isEmpty,
            @NotNull x<ArrayList<FileTypeFilter>> fileTypeFilters,
            @NotNull x<ArrayList<SpaceFile>> spaceFiles, @NotNull x<SparseArray<String>> selectedTags,
            @NotNull x<ArrayList<SearchContentItem>> searchContentItems,
            @NotNull x<CharSequence> emptyHint, @NotNull x<Boolean> isLoading,
            @NotNull x<String> capacity) {
        Intrinsics.b(isInSearchHome, "isInSearchHome");
        Intrinsics.b(isEmpty, "isEmpty");
        Intrinsics.b(fileTypeFilters, "fileTypeFilters");
        Intrinsics.b(spaceFiles, "spaceFiles");
        Intrinsics.b(selectedTags, "selectedTags");
        Intrinsics.b(searchContentItems, "searchContentItems");
        Intrinsics.b(emptyHint, "emptyHint");
        Intrinsics.b(isLoading, "isLoading");
        Intrinsics.b(capacity, "capacity");
        this.isInSearchHome = isInSearchHome;
        this.isEmpty = isEmpty;
        this.fileTypeFilters = fileTypeFilters;
        this.spaceFiles = spaceFiles;
        this.selectedTags = selectedTags;
        this.searchContentItems = searchContentItems;
        this.emptyHint = emptyHint;
        this.isLoading = isLoading;
        this.capacity = capacity;
        // These nine calls run on caller-supplied holders too, not only on fresh ones.
        this.isInSearchHome.b(true);
        this.isEmpty.b(false);
        // Each FileSearchState hands its holders new, separate lists and a new SparseArray.
        this.fileTypeFilters.b(new ArrayList());
        this.spaceFiles.b(new ArrayList());
        this.selectedTags.b(new SparseArray());
        this.searchContentItems.b(new ArrayList());
        this.emptyHint.b("");
        this.isLoading.b(false);
        this.capacity.b("");
    }

    // 默认参数构造：mask 中置位的参数改用新建的 x
    public FileSearchState(x isInSearchHome, x isEmpty, x fileTypeFilters, x spaceFiles, x selectedTags,
            x searchContentItems, x emptyHint, x isLoading, x capacity, int mask, DefaultConstructorMarker marker) {
        // Bit n selects parameter n in order: 1 isInSearchHome, 2 isEmpty, 4 fileTypeFilters, 8
        // spaceFiles, 16 selectedTags, 32 searchContentItems, 64 emptyHint, 128 isLoading, 256
        // capacity. Unset bits keep the caller's argument, and marker is ignored.
        this((mask & 1) != 0 ? new x() : isInSearchHome,
                (mask & 2) != 0 ? new x() : isEmpty,
                (mask & 4) != 0 ? new x() : fileTypeFilters,
                (mask & 8) != 0 ? new x() : spaceFiles,
                (mask & 16) != 0 ? new x() : selectedTags,
                (mask & 32) != 0 ? new x() : searchContentItems,
                (mask & 64) != 0 ? new x() : emptyHint,
                (mask & 128) != 0 ? new x() : isLoading,
                (mask & 256) != 0 ? new x() : capacity);
    }
}
