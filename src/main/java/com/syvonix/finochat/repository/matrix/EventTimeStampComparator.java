/*
 * Orders events newest first by origin server timestamp, with null events placed after all
 * non-null ones.
 */
package com.syvonix.finochat.repository.matrix;

import java.util.Comparator;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;

public final class EventTimeStampComparator implements Comparator<Event> {

    @Override
    public int compare(@Nullable Event first, @Nullable Event second) {
        if (first == null && second == null) {
            return 0;
        } else if (first == null) {
            return 1;
        } else if (second == null) {
            return -1;
        } else {
            long ts = first.getOriginServerTs() - second.getOriginServerTs();

            // A positive difference means first is newer and sorts earlier: 2000 against 1000
            // gives -1, the reverse gives 1, equal stamps give 0.
            return ts >= 0L ? (ts > 0L ? -1 : 0) : 1;
        }
    }
}
