/*
 * Parcels a map from string keys to SelectedItems. writeToParcel writes the entry count, then each
 * key followed by that value's own SelectedItems layout. The creator reads the count, then for
 * each entry reads the key and hands the Parcel to SelectedItems.CREATOR for the value. This
 * relies on SelectedItems reading exactly what it wrote, so the stream stays aligned for the next
 * key.
 */
package com.syvonix.finochat.netdisk.select.chat.selection;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class SelectionMap implements Parcelable {
    @NotNull
    private final HashMap<String, SelectedItems> map;
    public static final Parcelable.Creator CREATOR = new SelectionMap.SelectionMapCreator();

    @NotNull
    public final HashMap<String, SelectedItems> getMap() {
        return this.map;
    }

    /**
     * Throws if map is null; the map is kept as given, not copied.
     */
    public SelectionMap(@NotNull HashMap<String, SelectedItems> map) {
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        Map<String, SelectedItems> entries = this.map;
        // Example: {"g1" -> items} is written as 1, "g1", then the counts and strings of items.
        parcel.writeInt(entries.size());
        for (Map.Entry<String, SelectedItems> entry : entries.entrySet()) {
            parcel.writeString(entry.getKey());
            // Every value must be non-null, since writing dereferences it. Entries follow HashMap
            // iteration order, which is harmless because reading rebuilds a HashMap.
            entry.getValue().writeToParcel(parcel, 0);
        }

    }

    public static final class SelectionMapCreator implements Creator {

        @Override
        @NotNull
        public final Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            int size = in.readInt();
            // A negative size makes the HashMap constructor throw before any entry is read.
            HashMap<String, SelectedItems> map = new HashMap<>(size);

            int remaining;
            remaining = size;
            while (remaining != 0) {
                --remaining;
                // The key is read before its value, as written. A repeated key replaces the
                // earlier entry through put.
                map.put(in.readString(), (SelectedItems) SelectedItems.CREATOR.createFromParcel(in));
            }

            return new SelectionMap(map);
        }

        @Override
        @NotNull
        public final Object[] newArray(int size) {
            return new SelectionMap[size];
        }
    }
}
