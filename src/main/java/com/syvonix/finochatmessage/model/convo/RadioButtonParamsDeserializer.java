/*
 * Deserializes radio button params from their "action" field, but every path, whether the action
 * is "reply", something else or absent, produces RadioButtonReplyParams.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.widget.RadioButtonParams;
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonReplyParams;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

final class RadioButtonParamsDeserializer<T> implements JsonDeserializer<RadioButtonParams> {
    public static final RadioButtonParamsDeserializer INSTANCE = new RadioButtonParamsDeserializer();

    public final RadioButtonParams deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkExpressionValueIsNotNull(json, "json");
        // An absent "action" key gives null, which skips the switch.
        JsonElement type = json.getAsJsonObject().get("action");
        String action;
        if (type != null) {
            action = type.getAsString();
        } else {
            action = null;
        }

        if (action != null ) {
            switch (action.hashCode()) {
                case 108401386:
                    if (action.equals("reply")) {
                        // Passing the concrete class, not RadioButtonParams, keeps Gson from
                        // re-entering this deserializer.
                        return (RadioButtonParams)context.deserialize(json, RadioButtonReplyParams.class);
                    }
            }
        }

        // Fallback for a null, unknown or hash-colliding action; it resolves to the same class as
        // "reply".
        return (RadioButtonParams)context.deserialize(json, RadioButtonReplyParams.class);
    }
}
