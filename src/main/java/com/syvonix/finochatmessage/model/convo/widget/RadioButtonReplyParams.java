/*
 * Data holder for one radio-button reply that adds display fields, visibility fields, a reply
 * value and a payload to RadioButtonParams. Every added field is a nullable wrapper or reference,
 * so an absent value stays null instead of falling back to a primitive default.
 */
package com.syvonix.finochatmessage.model.convo.widget;

import com.google.gson.JsonElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Radio button quick reply.
 */
public final class RadioButtonReplyParams extends RadioButtonParams {

    @NotNull
    public static final String SHOW_ALL = "all";
    @NotNull
    public static final String SHOW_STAFF = "staff";
    @NotNull
    public static final String SHOW_RETAIL = "retail";

    public static final Companion Companion = new Companion();

    @Nullable
    public String icon;
    @Nullable
    public String color;
    @Nullable
    public Integer size;
    @Nullable
    public String background;
    @Nullable
    public Integer height;
    @Nullable
    public Boolean hide;
    @Nullable
    public String show;
    @Nullable
    public String value;
    @Nullable
    public Boolean clickable;
    /**
     * Kept as a Gson JSON tree, so any object, array or primitive can be carried without a fixed
     * class.
     */
    @Nullable
    public JsonElement payload;

    public static final class Companion {
        private Companion() {
        }
    }

}
