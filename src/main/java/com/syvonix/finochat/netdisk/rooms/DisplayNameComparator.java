/*
 * Orders RoomListViewModel.DataModel items by display name using the supplied String comparator.
 * Items of any other type fail the cast with a ClassCastException.
 */
package com.syvonix.finochat.netdisk.rooms;

import java.util.Comparator;

public final class DisplayNameComparator<T> implements Comparator<T> {
    final Comparator<String> delegate;

    @Override
    public final int compare(T o1, T o2) {
        Comparator<String> comparator = this.delegate;
        String first = ((RoomListViewModel.DataModel) o1).getDisplayName();
        String second = ((RoomListViewModel.DataModel) o2).getDisplayName();
        return comparator.compare(first, second);
    }

    public DisplayNameComparator(Comparator comparator) {
        this.delegate = comparator;
    }
}
