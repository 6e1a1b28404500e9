/*
 * Lets any implementer hand out a non-null EditText to its callers.
 */
package com.syvonix.finochatmessage.chat.listener;

import android.widget.EditText;

import org.jetbrains.annotations.NotNull;

public interface EditTextProvider {
    @NotNull
    EditText getEditText2();
}
