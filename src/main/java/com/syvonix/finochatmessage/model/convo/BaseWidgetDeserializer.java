/*
 * Lets Gson turn a widget JSON object into the concrete class named by its "type" field before
 * normal field mapping runs.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;
import com.syvonix.finochatmessage.model.convo.widget.ConvButton;
import com.syvonix.finochatmessage.model.convo.widget.ConvRadioButton;
import com.syvonix.finochatmessage.model.convo.widget.Widget;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

final class BaseWidgetDeserializer<T> implements JsonDeserializer<BaseWidget> {
    public static final BaseWidgetDeserializer INSTANCE = new BaseWidgetDeserializer();

    public final BaseWidget deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Class block;
        Intrinsics.checkExpressionValueIsNotNull(json, "json");
        JsonElement typeElement = json.getAsJsonObject().get("type");
        // A missing "type" key makes this check throw rather than pick a default.
        Intrinsics.checkExpressionValueIsNotNull(typeElement, "json.asJsonObject[\"type\"]");
        String type = typeElement.getAsString();
        // For example {"type":"button"} becomes ConvButton and "radioButton" becomes
        // ConvRadioButton; matching is exact and case-sensitive.
        if (Intrinsics.areEqual(type, "button")) {
            block = ConvButton.class;
        } else if (Intrinsics.areEqual(type, "radioButton")) {
            block = ConvRadioButton.class;
        } else {
            CollectionsKt.listOf(new String[]{"footer", "header", "hypertext", "item", "kvlist", "line"}).contains(type);
            // Every other value, including unknown ones, becomes a plain Widget.
            block = Widget.class;
        }
        // Asking the context for a concrete class, not BaseWidget, keeps Gson from calling this
        // deserializer again.
        return (BaseWidget)context.deserialize(json, block);
    }
}
