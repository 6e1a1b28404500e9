/*
 * Carries two lists of strings, ids and names, across Android Parcel boundaries. writeToParcel
 * writes each list as a count followed by that many strings, ids first and names second, and the
 * nested creator reads them back in that same order, so the two methods must change together. The
 * lists are stored and returned by reference, so a caller that edits a returned list edits this
 * object. The two lists are independent and may differ in length.
 */
package com.syvonix.finochat.netdisk.select.chat.selection;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class SelectedItems implements Parcelable {
    @NotNull
    private final ArrayList<String> ids;
    @NotNull
    private final ArrayList<String> names;
    /**
     * Android finds this public static CREATOR field by name when it rebuilds an instance from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new SelectedItems.SelectedItemsCreator();

    @NotNull
    public final ArrayList<String> getIds() {
        return this.ids;
    }

    @NotNull
    public final ArrayList<String> getNames() {
        return this.names;
    }

    /**
     * Throws if either list is null; both lists are kept as given, not copied.
     */
    public SelectedItems(@NotNull ArrayList<String> ids, @NotNull ArrayList<String> names) {
        Intrinsics.checkParameterIsNotNull(ids, "ids");
        Intrinsics.checkParameterIsNotNull(names, "names");
        this.ids = ids;
        this.names = names;
    }

    @Override
    public int describeContents() {
        // Zero because only ints and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Example: ids ["a","b"] and names ["x"] are written as 2, "a", "b", 1, "x".
        Collection<String> items = this.ids;
        parcel.writeInt(items.size());
        for (String item : items) {
            parcel.writeString(item);
        }

        // The same local is reused for the second list, so names follow directly after the last
        // id.
        items = this.names;
        parcel.writeInt(items.size());
        for (String item : items) {
            parcel.writeString(item);
        }

    }

    /**
     * Rebuilds a SelectedItems by reading the layout that writeToParcel produced.
     */
    public static final class SelectedItemsCreator implements Creator {

        @Override
        @NotNull
        public final Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            int idCount = in.readInt();
            // The count read just before sizes the list; a negative count makes the ArrayList
            // constructor throw before any strings are read.
            ArrayList<String> ids = new ArrayList<>(idCount);

            int remainingIds;
            remainingIds = idCount;
            // Counts down to zero so exactly idCount strings are consumed, leaving the Parcel
            // positioned at the names count.
            while (remainingIds != 0) {
                --remainingIds;
                ids.add(in.readString());
            }
            // Read only after every id, matching the write order; reading out of order would
            // misread strings as counts.
            int nameCount = in.readInt();
            ArrayList<String> names = new ArrayList<>(nameCount);

            int remainingNames;
            remainingNames = nameCount;
            while (remainingNames != 0) {
                --remainingNames;
                names.add(in.readString());
            }

            return new SelectedItems(ids, names);
        }

        @Override
        @NotNull
        public final Object[] newArray(int size) {
            // Returns a typed array of nulls of the requested length.
            return new SelectedItems[size];
        }

    }
}
