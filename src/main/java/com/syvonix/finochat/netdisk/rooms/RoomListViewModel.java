/*
 * Provides a sorted room list as a Single. loadRooms wraps RoomsCallable, which does the filtering
 * and sorting, and each item is an immutable DataModel pairing a room id with its display name.
 */
package com.syvonix.finochat.netdisk.rooms;

import androidx.lifecycle.ViewModel;

import java.util.List;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class RoomListViewModel extends ViewModel {
    @NotNull
    public final Single<List<DataModel>> loadRooms() {
        // fromCallable defers the work until subscription and runs it on the subscribing thread.
        // Any exception thrown by the callable reaches the subscriber as an error.
        Single single = Single.fromCallable(RoomsCallable.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable {\n  \u2026displayName }))\n        }");
        return single;
    }

    /**
     * Value type whose equality covers both fields, so two entries with the same room id but
     * different names are unequal.
     */
    public static final class DataModel {
        @NotNull
        private final String roomId;
        @NotNull
        private final String displayName;

        public DataModel(@NotNull String roomId, @NotNull String displayName) {
            Intrinsics.checkParameterIsNotNull(roomId, "roomId");
            Intrinsics.checkParameterIsNotNull(displayName, "displayName");
            this.roomId = roomId;
            this.displayName = displayName;
        }

        @NotNull
        public final String getRoomId() {
            return this.roomId;
        }

        @NotNull
        public final String getDisplayName() {
            return this.displayName;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this != o) {
                if (o instanceof DataModel) {
                    DataModel other = (DataModel) o;
                    if (Intrinsics.areEqual(this.roomId, other.roomId) && Intrinsics.areEqual(this.displayName, other.displayName)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        @Override
        public int hashCode() {
            String id = this.roomId;
            // Combines the hashes as 31 * hash(roomId) + hash(displayName), consistent with equals
            // using both fields; int overflow simply wraps.
            int result = (id != null ? id.hashCode() : 0) * 31;
            String name = this.displayName;
            return result + (name != null ? name.hashCode() : 0);
        }

        @Override
        @NotNull
        public String toString() {
            return "DataModel(roomId=" + this.roomId + ", displayName=" + this.displayName + ")";
        }
    }
}
