/*
 * Compares organization users by rank in descending order using comparisons rather than
 * subtraction, so extreme rank values cannot overflow; ranks 5 and 3 give -1, placing the rank-5
 * user first.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter;

import com.syvonix.finochat.model.db.OrganizationUserWrapper;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

final class RankComparator implements Comparator<OrganizationUserWrapper> {
    public RankComparator() {}

    @Override
    public int compare(@NotNull OrganizationUserWrapper o1, @NotNull OrganizationUserWrapper o2) {
        int rank1 = o1.user.rank;
        int rank2 = o2.user.rank;
        // higher rank sorts first
        return rank1 < rank2 ? 1 : rank1 > rank2 ? -1 : 0;
    }
}
