/*
 * Stateless predicate applied after the limit-refresh events are cast. It keeps only events whose
 * limit is above zero, so a zero or negative limit never overwrites the saved type or relabels the
 * confirm button.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.finocontacts.contact.tags.advanced.model.AdvancedFilterLimitRefresh;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class PositiveLimitFilter implements Predicate<AdvancedFilterLimitRefresh> {
    public static final com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.PositiveLimitFilter INSTANCE;

    static  {
        INSTANCE = new PositiveLimitFilter();
    }

    @Override
    public final boolean test(@NotNull AdvancedFilterLimitRefresh advancedFilterLimitRefresh) {
        return advancedFilterLimitRefresh.getLimit() > 0;
    }
}
