/*
 * Lets a selection screen be told to confirm its current picks, clear them, or replace them with a
 * given list of user ids.
 */
package com.syvonix.finochat.finocontacts.contacts.adapter;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface SelectionCallback {

    void confirmSelection();

    void clearSelection();

    void setSelectedUsers(@NotNull ArrayList<String> selectedUsers);
}
