/*
 * A named tag with an optional list of friends that can be passed between Android components as a
 * Parcelable. writeToParcel writes the tag name, then a presence flag, then the list, and the
 * nested Creator reads them back in the same order. The two methods must change together. A null
 * list comes back as null, and an empty list comes back as an empty list.
 */
package com.syvonix.finochat.model.contact;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvonix.finochat.model.db.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class Tag implements Parcelable {
    @NotNull
    private final String tag;
    @Nullable
    private final List<Friend> members;
    /**
     * Android looks up this static CREATOR field by name to rebuild Tag instances, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        return 0;
    }

    @NotNull
    public final String getTag() {
        return this.tag;
    }

    @Nullable
    public final List<Friend> getMembers() {
        return this.members;
    }

    public Tag(@NotNull String tag, @Nullable List<Friend> members) {
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.tag = tag;
        this.members = members;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.tag);
        List<Friend> memberList = this.members;
        if (memberList != null) {
            // The flag tells the reader whether a count follows; without it a null list could not
            // be told apart from an empty one.
            parcel.writeInt(1);
            Collection<Friend> collection = memberList;
            parcel.writeInt(collection.size());
            Iterator<Friend> iterator = collection.iterator();

            while(iterator.hasNext()) {
                Friend friend = iterator.next();
                // Each friend is written with writeParcelable, which also records its class name
                // so that readParcelable can rebuild it.
                parcel.writeParcelable(friend, flags);
            }
        } else {
            parcel.writeInt(0);
        }

    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        @NotNull
        public final Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            String tagName = in.readString();
            ArrayList<Friend> list;
            // A flag of 0 means no count or items follow, and the list stays null.
            if(in.readInt() != 0) {
                int remaining = in.readInt();
                list = new ArrayList<>(remaining);

                // The loop counts down from the stored size. For a count of 2 it reads two friends
                // and stops at 0, and a count of 0 gives an empty list.
                while(remaining != 0) {
                    // Tag's class loader is passed so that readParcelable can find the Friend
                    // class when it rebuilds each item.
                    list.add((Friend) in.readParcelable(Tag.class.getClassLoader()));
                    --remaining;
                }
            } else {
                list = null;
            }

            return new Tag(tagName, list);
        }

        @Override
        @NotNull
        public final Object[] newArray(int size) {
            return new Tag[size];
        }
    }
}
