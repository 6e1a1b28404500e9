/*
 * Callback contract for asking for a search by pattern, a search over several types, or more
 * results for one type string.
 */
package com.syvonix.finochat.finosearch.listener;

import org.jetbrains.annotations.NotNull;

public interface SearchListener {
    void onSearchSpecific(@NotNull String pattern);

    void onSearchSpecificMultiTypes(@NotNull String type);

    void onMoreClicked(@NotNull String type);
}
