/*
 * Maps a GroupsOnlineInfo response to its staff list, used on the server request in the staff
 * chain of refreshOnlineStatus.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import com.syvonix.finocustomerservice.model.GroupsOnlineInfo;
import com.syvonix.finocustomerservice.model.StaffOnline;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class StaffsExtractor implements Function {
    public static final StaffsExtractor INSTANCE = new StaffsExtractor();

    @NotNull
    public final List<StaffOnline> apply(@NotNull GroupsOnlineInfo it) {
        return it.getStaffs();
    }

    /**
     * Raw bridge that casts its input to GroupsOnlineInfo before delegating.
     */
    @Override
    public Object apply(Object o) {
        return apply((GroupsOnlineInfo) o);
    }
}
