package com.syvonix.finocustomerservice.feed

import com.syvonix.finocustomerservice.model.Intention
import java.util.Comparator

// Orders intentions by change, largest first
class ChangeOrderComparator<T : Intention> : Comparator<T> {
    /**
     * Swapped arguments give descending order; null changes, if any, sort last.
     */
    override fun compare(o1: T, o2: T) = compareValues(o2.change, o1.change)
}
