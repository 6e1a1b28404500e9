/*
 * Abstract root for widget models, with one nullable type field shared by subclasses and string
 * constants for widget types and action kinds; it declares no behaviour of its own.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseWidget {

    @NotNull
    public static final String TYPE_BUTTON = "button";
    @NotNull
    public static final String TYPE_RADIO_BUTTON = "radioButton";

    @NotNull
    public static final String ACTION_REPLY = "reply";
    @NotNull
    public static final String ACTION_TEXT = "sendtext";
    @NotNull
    public static final String ACTION_COMMAND = "command";
    @NotNull
    public static final String ACTION_REQUEST = "request";
    @NotNull
    public static final String ACTION_HREF = "openurl";

    public static final Companion Companion = new Companion();

    /**
     * Stays null until set, so readers of any subclass must allow for a missing type.
     */
    @Nullable
    public String type;

    public static final class Companion {
        private Companion() {
        }
    }

}
