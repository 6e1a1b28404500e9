/*
 * Chooses the ButtonParams subclass for a button from its "action" field: openurl, command,
 * request and sendtext map to their own classes, and reply, a missing action or any other value
 * map to ReplyParams. The chosen class is then filled in by the shared Gson context.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.widget.ButtonParams;
import com.syvonix.finochatmessage.model.convo.widget.CommandParams;
import com.syvonix.finochatmessage.model.convo.widget.ReplyParams;
import com.syvonix.finochatmessage.model.convo.widget.RequestParams;
import com.syvonix.finochatmessage.model.convo.widget.TextParams;
import com.syvonix.finochatmessage.model.convo.widget.UrlParams;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

final class ButtonParamsDeserializer<T> implements JsonDeserializer<ButtonParams> {
    public static final ButtonParamsDeserializer INSTANCE = new ButtonParamsDeserializer();

    public final ButtonParams deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkExpressionValueIsNotNull(json, "json");
        Class paramsClass;
        // get returns null when the key is absent, which leads to the ReplyParams branch below.
        JsonElement type = json.getAsJsonObject().get("action");
        String action;
        if (type != null) {
            action = type.getAsString();
        } else {
            action = null;
        }

        if (action != null ) {
            // The switch narrows by hash and equals confirms the exact text, since different
            // strings can share a hash; a hash match with other text still falls back to
            // ReplyParams.
            switch (action.hashCode()) {
                case -1263172891:
                    // E.g. "openurl" yields UrlParams, while "OpenURL" has a different hash and
                    // reaches the default case.
                    if (action.equals("openurl")) {
                        paramsClass = UrlParams.class;
                        break;
                    }
                    paramsClass = ReplyParams.class;
                    break;
                case 108401386:
                    action.equals("reply");
                    paramsClass = ReplyParams.class;
                    break;
                case 950394699:
                    if (action.equals("command")) {
                        paramsClass = CommandParams.class;
                        break;
                    }
                    paramsClass = ReplyParams.class;
                    break;
                case 1095692943:
                    if (action.equals("request")) {
                        paramsClass = RequestParams.class;
                        break;
                    }
                    paramsClass = ReplyParams.class;
                    break;
                case 1248399541:
                    if (action.equals("sendtext")) {
                        paramsClass = TextParams.class;
                        break;
                    }
                    paramsClass = ReplyParams.class;
                    break;
                default:
                    paramsClass = ReplyParams.class;
                    break;
            }
        } else {
            paramsClass = ReplyParams.class;
        }

        // Deserializing into the concrete class bypasses this adapter, which is registered only
        // for ButtonParams itself.
        return (ButtonParams)context.deserialize(json, paramsClass);
    }
}
