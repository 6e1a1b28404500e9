/*
 * Holds a set of room options: a version number, five boolean flags, two nullable flags and two
 * channel flags. Gson maps them to JSON keys, and Parcelable passes them between components.
 * Values come in through the constructors or the setters. writeToParcel and ParcelCreator must use
 * the same order, since the parcel carries bare ints with no names. federate and isChannel travel
 * with a presence flag, while the other flags are ints of 0 or 1.
 */
package com.syvonix.finochatmessage.creation.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("ParcelCreator")
public final class CreationContent implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel, so it must read exactly what
     * writeToParcel writes.
     */
    public static final Creator CREATOR = new ParcelCreator();



    @SerializedName("version")
    private final int version;

    @SerializedName("is_secret")
    private boolean secret;

    @SerializedName("enable_watermark")
    private boolean enableWatermark;

    @SerializedName("enable_snapshot")
    private boolean enableSnapshot;

    @SerializedName("enable_forward")
    private boolean enableForward;

    @SerializedName("enable_favorite")
    private boolean enableFavorite;

    @Nullable
    @SerializedName("m.federate")
    private Boolean federate;

    @Nullable
    @SerializedName("is_channel")
    private Boolean isChannel;

    public CreationContent() {
        // The mask 255 sets all eight bits, so every argument passed here is replaced. version
        // becomes 1, secret, forward and favorite become false, snapshot and watermark become
        // true, and both nullable flags become null.
        this(0, false, false, false, false, false, null, null, 255, null);
    }

    public CreationContent(int version, boolean secret, boolean enableForward, boolean enableFavorite,
                           boolean enableSnapshot, boolean enableWatermark,
                           @Nullable Boolean federate, @Nullable Boolean isChannel) {
        this.version = version;
        this.secret = secret;
        this.enableForward = enableForward;
        this.enableFavorite = enableFavorite;
        this.enableSnapshot = enableSnapshot;
        this.enableWatermark = enableWatermark;
        this.federate = federate;
        this.isChannel = isChannel;
    }

    // Each set bit in the mask replaces the matching argument with its default value.
    public CreationContent(
            int version,
            boolean secret,
            boolean enableForward,
            boolean enableFavorite,
            boolean enableSnapshot,
            boolean enableWatermark,
            Boolean federate,
            Boolean isChannel,
            int i,
            DefaultConstructorMarker defaultConstructorMarker
    ) {
        // Bits in order: 1 version, 2 secret, 4 forward, 8 favorite, 16 snapshot, 32 watermark, 64
        // federate, 128 isChannel. A mask of 48 keeps every argument except snapshot and
        // watermark, which become true.
        this((i & 1) != 0 ? 1 : version,
                (i & 2) != 0 ? false : secret,
                (i & 4) != 0 ? false : enableForward,
                (i & 8) != 0 ? false : enableFavorite,
                (i & 16) != 0 ? true : enableSnapshot,
                (i & 32) != 0 ? true : enableWatermark,
                (i & 64) != 0 ? null : federate,
                (i & 128) != 0 ? null : isChannel
        );
    }

    /** A channel's: whether it may be shared to WeChat. */
    private boolean shareToWx;

    /** A channel's: whether its members send read receipts. */
    private boolean allowReadReceipts;

    public final void setShareToWx(boolean shareToWx) {
        this.shareToWx = shareToWx;
    }

    public final void setAllowReadReceipts(boolean allowReadReceipts) {
        this.allowReadReceipts = allowReadReceipts;
    }

    public final void setEnableFavorite(boolean enableFavorite) {
        this.enableFavorite = enableFavorite;
    }

    public final boolean getEnableFavorite() {
        return this.enableFavorite;
    }

    public final void setEnableForward(boolean enableForward) {
        this.enableForward = enableForward;
    }

    public final boolean getEnableForward() {
        return this.enableForward;
    }

    public final void setEnableSnapshot(boolean enableSnapshot) {
        this.enableSnapshot = enableSnapshot;
    }

    public final boolean getEnableSnapshot() {
        return this.enableSnapshot;
    }

    public final void setEnableWatermark(boolean enableWatermark) {
        this.enableWatermark = enableWatermark;
    }

    public final boolean getEnableWatermark() {
        return this.enableWatermark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final void setSecret(boolean secret) {
        this.secret = secret;
    }

    public final boolean getSecret() {
        return this.secret;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flag) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Layout: version, then the five flags in constructor order, then federate and isChannel.
        // Constructor order differs from field declaration order, so a new field must go at the
        // same point here and in createFromParcel. shareToWx and allowReadReceipts are not
        // written, so a rebuilt instance has them false.
        parcel.writeInt(this.version);
        parcel.writeInt(this.secret ? 1 : 0);
        parcel.writeInt(this.enableForward ? 1 : 0);
        parcel.writeInt(this.enableFavorite ? 1 : 0);
        parcel.writeInt(this.enableSnapshot ? 1 : 0);
        parcel.writeInt(this.enableWatermark ? 1 : 0);
        Boolean federate = this.federate;
        // A null flag takes one int, 0. A set flag takes two ints, 1 and then the value, so true
        // is written as 1, 1 and false as 1, 0.
        if (federate != null) {
            parcel.writeInt(1);
            parcel.writeInt(federate ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        Boolean isChannel = this.isChannel;
        if (isChannel != null) {
            parcel.writeInt(1);
            parcel.writeInt(isChannel ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
    }

    public static final class ParcelCreator implements Parcelable.Creator {

        public ParcelCreator() {
        }

        @Override
        @NotNull
        public final Object createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Java evaluates arguments left to right, so the reads follow write order. Each
            // nullable flag reads its presence int first and reads a value int only when that is
            // non-zero, which keeps the next field aligned.
            return new CreationContent(
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0 ? parcel.readInt() != 0 : null,
                    parcel.readInt() != 0 ? parcel.readInt() != 0 : null);
        }

        @Override
        @NotNull
        public final Object[] newArray(int size) {
            return new CreationContent[size];
        }
    }
}
