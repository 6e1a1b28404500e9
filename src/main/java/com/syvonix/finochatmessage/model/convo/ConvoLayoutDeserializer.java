/*
 * Chooses the concrete ConvoLayout class from a layout object's "type" field and lets the Gson
 * context fill it. assist, composite, simple, grid and table map to their own classes; linear, any
 * other value and every hash match whose text differs map to ConvLinearLayout, which serves as the
 * default.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.assist.AssistLayout;
import com.syvonix.finochatmessage.model.convo.composite.ConvCompositeLayout;
import com.syvonix.finochatmessage.model.convo.grid.ConvGridLayout;
import com.syvonix.finochatmessage.model.convo.linear.ConvLinearLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvSimpleLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.table.ConvTableLayout;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

final class ConvoLayoutDeserializer<T> implements JsonDeserializer<ConvoLayout> {
    public static final ConvoLayoutDeserializer INSTANCE = new ConvoLayoutDeserializer();

    public final ConvoLayout deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Class block;
        Intrinsics.checkExpressionValueIsNotNull(json, "json");
        JsonElement typeElement = json.getAsJsonObject().get("type");
        // A layout without a "type" key fails here instead of defaulting to linear.
        Intrinsics.checkExpressionValueIsNotNull(typeElement, "json.asJsonObject[\"type\"]");
        String type = typeElement.getAsString();
        if (type != null ) {
            // Hash selects a case cheaply and equals rejects another string that happens to share
            // that hash.
            switch (type.hashCode()) {
                case -1408204183:
                    // E.g. {"type":"grid"} resolves to ConvGridLayout, while "Grid" has another
                    // hash and lands in the default case.
                    if (type.equals("assist")) {
                        block = AssistLayout.class;
                        break;
                    }
                    block = ConvLinearLayout.class;
                    break;
                case -1399754105:
                    if (type.equals("composite")) {
                        block = ConvCompositeLayout.class;
                        break;
                    }
                    block = ConvLinearLayout.class;
                    break;
                case -1102672091:
                    type.equals("linear");
                    block = ConvLinearLayout.class;
                    break;
                case -902286926:
                    if (type.equals("simple")) {
                        block = ConvSimpleLayout.class;
                        break;
                    }
                    block = ConvLinearLayout.class;
                    break;
                case 3181382:
                    if (type.equals("grid")) {
                        block = ConvGridLayout.class;
                        break;
                    }
                    block = ConvLinearLayout.class;
                    break;
                case 110115790:
                    if (type.equals("table")) {
                        block = ConvTableLayout.class;
                        break;
                    }
                    block = ConvLinearLayout.class;
                    break;
                default:
                    // An unknown type still parses as a linear layout instead of failing.
                    block = ConvLinearLayout.class;
                    break;
            }
        } else {
            block = ConvLinearLayout.class;
        }

        // The concrete class passed here has no adapter of its own in the factory's Gson, so plain
        // field mapping runs without re-entering this method.
        return (ConvoLayout)context.deserialize(json, block);
    }
}
