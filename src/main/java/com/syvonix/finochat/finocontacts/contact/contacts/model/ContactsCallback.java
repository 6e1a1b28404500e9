/*
 * Contract a contacts list uses to ask its host about selection rules and string lists, and to
 * report clicks, removals and fragment pushes back to it.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.model;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContactsCallback {
    boolean isMeSelectable();

    boolean isStrangerSelectable();

    List<String> membersJoined();

    List<String> candidatesList();

    int selectStatus();

    void onClicked(@NotNull String id, @NotNull String name);

    void onRemoved(@NotNull String roomId);

    void pushFragment(@NotNull Fragment fragment);
}
