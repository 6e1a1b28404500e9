/*
 * Lets a public-rooms response through only when its chunk list is non-null and holds at least one
 * room. loadRemoteChannels uses the shared INSTANCE, so empty responses are dropped and emit
 * nothing.
 */
package com.syvonix.finochat.conversation.summaries;

import java.util.List;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;

import kotlin.jvm.internal.Intrinsics;

final class NonEmptyChunkFilter implements Predicate<PublicRoomsResponse> {
    public static final NonEmptyChunkFilter INSTANCE = new NonEmptyChunkFilter();

    @Override
    public final boolean test(@NotNull PublicRoomsResponse it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        List<PublicRoom> chunk = it.chunk;
        boolean isEmpty;
        if (chunk != null) {
            if (!chunk.isEmpty()) {
                isEmpty = false;
                return !isEmpty;
            }
        }

        // Both a null chunk and an empty one reach this point, so both return false.
        isEmpty = true;
        return !isEmpty;
    }

    NonEmptyChunkFilter() {
    }
}
