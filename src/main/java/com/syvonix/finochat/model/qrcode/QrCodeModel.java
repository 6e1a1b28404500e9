/*
 * Holds the Gson-mapped contents of a QR code: an int version, an optional type and an optional
 * payload string. The constants give the supported version (1) and two type values that callers
 * can compare against getType(), since this class stores its fields without checking them.
 * Companion has no members other than its constructors.
 */
package com.syvonix.finochat.model.qrcode;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class QrCodeModel {

    /**
     * Single static Companion instance, created through the marker constructor because the
     * no-argument constructor is private.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    public static final int VERSION_SUPPORTED = 1;
    @NotNull
    public static final String TYPE_ROOM_ADDING = "roomAdding";
    @NotNull
    public static final String TYPE_USER_ADDING = "userAdding";
    @SerializedName("version")
    private final int version;
    @Nullable
    @SerializedName("type")
    private final String type;
    @Nullable
    @SerializedName("payload")
    private final String payload;

    @Nullable
    public final String getPayload() {
        return this.payload;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    public final int getVersion() {
        return this.version;
    }

    /**
     * Stores the values without validation, so a version other than VERSION_SUPPORTED or a null
     * type or payload is kept as given.
     */
    public QrCodeModel(int version, @Nullable String type, @Nullable String payload) {
        super();
        this.version = version;
        this.type = type;
        this.payload = payload;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
