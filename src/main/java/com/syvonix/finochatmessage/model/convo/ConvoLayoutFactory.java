/*
 * Parses a JSON tree into a ConvoMessage through one static Gson instance built once at class
 * load. The four registered deserializers pick concrete subclasses whenever a field is declared as
 * BaseWidget, ButtonParams, RadioButtonParams or ConvoLayout.
 */
package com.syvonix.finochatmessage.model.convo;

import com.syvonix.finochatmessage.model.convo.models.ConvoLayout;
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage;
import com.syvonix.finochatmessage.model.convo.service.IConvoFactory;
import com.syvonix.finochatmessage.model.convo.widget.BaseWidget;
import com.syvonix.finochatmessage.model.convo.widget.ButtonParams;
import com.syvonix.finochatmessage.model.convo.widget.RadioButtonParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConvoLayoutFactory extends IConvoFactory {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
    private static final Gson sGson;

    static {
        // registerTypeAdapter matches the exact declared type, so fields already typed as a
        // concrete subclass are mapped directly without these deserializers.
        sGson = (new GsonBuilder()).registerTypeAdapter(BaseWidget.class, BaseWidgetDeserializer.INSTANCE).registerTypeAdapter(ButtonParams.class, ButtonParamsDeserializer.INSTANCE).registerTypeAdapter(RadioButtonParams.class, RadioButtonParamsDeserializer.INSTANCE).registerTypeAdapter(ConvoLayout.class, ConvoLayoutDeserializer.INSTANCE).create();
    }

    public static final class Companion {
        @NotNull
        public final ConvoMessage toConvMessage(@NotNull JsonElement json) {
            Intrinsics.checkParameterIsNotNull(json, "json");
            // Gson instances are thread-safe, so this shared one may serve concurrent calls.
            Object message = ConvoLayoutFactory.sGson.fromJson(json, ConvoMessage.class);
            // If Gson yields null for the input, this check throws instead of returning null.
            Intrinsics.checkExpressionValueIsNotNull(message, "sGson.fromJson(json, ConvoMessage::class.java)");
            return (ConvoMessage)message;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
