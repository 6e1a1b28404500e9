/*
 * Carries a nullable map from tag names to string lists across Android Parcel boundaries.
 * writeToParcel flattens the map into a presence flag, an entry count, and for each entry its key,
 * list length and strings. SelectedTagsCreator reads the same fields back in the same order, so a
 * change to one side must be mirrored in the other.
 */
package com.syvonix.finochat.netdisk.tagselector;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class SelectedTags implements Parcelable {

    /**
     * Parcelable requires this public static CREATOR, which Android uses to rebuild instances from
     * a Parcel.
     */
    public static final Creator CREATOR = new SelectedTagsCreator();

    @Nullable
    private final HashMap<String, ArrayList<String>> tags;

    public SelectedTags(@Nullable HashMap<String, ArrayList<String>> tags) {
        this.tags = tags;
    }

    @Nullable
    public final HashMap<String, ArrayList<String>> getTags() {
        return tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        Map map = tags;
        // A null map is written as a single 0 and read back as null. An empty map is written as 1,
        // 0 and comes back as an empty map. For {"a": ["x", "y"]} the stream is 1, 1, "a", 2, "x",
        // "y".
        if (map == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(map.size());
            for (Object entry : map.entrySet()) {
                parcel.writeString((String) ((Map.Entry) entry).getKey());
                Collection values = (ArrayList) ((Map.Entry) entry).getValue();
                parcel.writeInt(values.size());
                for (String tag : (Collection<String>) values) {
                    parcel.writeString(tag);
                }
            }
        }
    }

    public static final class SelectedTagsCreator implements Parcelable.Creator {
        @Override
        @NotNull
        public final Object createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");

            HashMap<String, ArrayList<String>> map = null;
            // A nonzero flag means a map follows. The counts are consumed down to zero, so entries
            // and list items come back in write order.
            if (parcel.readInt() != 0) {
                int count = parcel.readInt();
                map = new HashMap<>(count);
                for (; count != 0; count--) {
                    String key = parcel.readString();
                    int listSize = parcel.readInt();
                    ArrayList<String> list = new ArrayList<>(listSize);
                    for (; listSize != 0; listSize--) {
                        list.add(parcel.readString());
                    }
                    map.put(key, list);
                }
            }

            return new SelectedTags(map);
        }

        @Override
        @NotNull
        public final Object[] newArray(int i) {
            return new SelectedTags[i];
        }
    }
}
