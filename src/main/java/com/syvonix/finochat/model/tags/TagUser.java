/*
 * Holds a target fcid and an optional remark that can be read from Gson JSON, written to an
 * Android Parcel or serialized. Equality and the hash depend on toFcid alone, so two users with
 * the same fcid but different remarks are equal and collapse into one in sets. Parceling writes
 * toFcid and then remark, and Creator reads them back in that same order.
 */
package com.syvonix.finochat.model.tags;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

@SuppressLint(value={"ParcelCreator"})
public final class TagUser
implements Parcelable,
Serializable {
    // Parcelable requires this static CREATOR field to rebuild instances from a parcel.
    public static final Parcelable.Creator CREATOR = new TagUser.Creator();
    @SerializedName(value="remark")
    @Nullable
    private final String remark;
    @SerializedName(value="toFcid")
    @Nullable
    private final String toFcid;

    public TagUser(@Nullable String toFcid, @Nullable String remark) {
        this.toFcid = toFcid;
        this.remark = remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        boolean isTagUser = other instanceof TagUser;
        boolean result = false;
        if (isTagUser) {
            result = false;
            // TextUtils.equals treats two null values as equal, so two users that both lack an
            // fcid compare equal.
            if (TextUtils.equals(this.toFcid, ((TagUser)other).toFcid)) result = true;
        }
        return result;
    }

    @Nullable
    public final String getRemark() {
        return this.remark;
    }

    @Nullable
    public final String getToFcid() {
        return this.toFcid;
    }

    @Override
    public int hashCode() {
        int hash;
        String toFcid = this.toFcid;
        // A null toFcid hashes to 0, which keeps hashCode consistent with equals for the null
        // case.
        if (toFcid != null) {
            hash = toFcid.hashCode();
        } else {
            hash = 0;
        }
        return hash;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.toFcid);
        parcel.writeString(this.remark);
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        @NotNull
        public final Object createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Java evaluates arguments left to right, so the first readString yields toFcid and
            // the second yields remark, matching writeToParcel.
            return new TagUser(in.readString(), in.readString());
        }

        @Override
        @NotNull
        public final Object[] newArray(int size) {
            return new TagUser[size];
        }
    }

}
