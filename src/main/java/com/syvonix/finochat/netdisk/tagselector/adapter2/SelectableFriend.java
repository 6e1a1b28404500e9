/*
 * Pairs a Friend with a mutable selected flag so list rows can track selection, and makes the pair
 * Parcelable so it can travel in Intents or saved state. writeToParcel and SelectableFriendCreator
 * must use the same order: the Friend first, then the flag as an int.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter2;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.syvonix.finochat.model.db.Friend;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint({"ParcelCreator"})
public final class SelectableFriend implements Parcelable {
    @NotNull
    private final Friend friend;
    private boolean selected;
    // Android looks up this static CREATOR field by name when it unparcels the object.
    public static final Creator CREATOR = (Creator) (new SelectableFriendCreator());

    public int describeContents() {
        return 0;
    }

    @NotNull
    public final Friend getFriend() {
        return this.friend;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public SelectableFriend(@NotNull Friend friend, boolean selected) {
        super();
        Intrinsics.checkParameterIsNotNull(friend, "friend");
        this.friend = friend;
        this.selected = selected;
    }

    public void writeToParcel(@NotNull Parcel parcel, int flag) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeParcelable((Parcelable) this.friend, flag);
        // The boolean is stored as 1 or 0, and any non-zero value reads back as true.
        parcel.writeInt(this.selected ? 1 : 0);
    }

    public static final class SelectableFriendCreator implements Creator {
        @NotNull
        public Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Java evaluates arguments left to right, so readParcelable runs before readInt,
            // matching the order in writeToParcel.
            return new SelectableFriend((Friend) in.readParcelable(SelectableFriend.class.getClassLoader()), in.readInt() != 0);
        }

        @NotNull
        public Object[] newArray(int size) {
            return new SelectableFriend[size];
        }
    }
}
