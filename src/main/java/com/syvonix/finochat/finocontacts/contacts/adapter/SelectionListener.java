/*
 * Receives row events (a user picked, unpicked, or clicked in single-pick mode) and answers
 * whether a user is currently picked.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter;

import org.jetbrains.annotations.NotNull;

public interface SelectionListener {

    void onSelected(@NotNull String userId, @NotNull String name);

    void onRemoved(@NotNull String userId);

    void onItemClicked(@NotNull String userId, @NotNull String name);

    boolean isSelected(@NotNull String userId);
}
