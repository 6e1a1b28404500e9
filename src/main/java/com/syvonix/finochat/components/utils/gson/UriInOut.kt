/*
 * Converts Android Uri values to and from JSON strings when registered with Gson as a type
 * adapter.
 */
package com.syvonix.finochat.components.utils.gson

import android.net.Uri
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class UriInOut : JsonSerializer<Uri>, JsonDeserializer<Uri> {
    /**
     * Parses the JSON string value, without its surrounding quotes, as a [Uri].
     */
    @Throws(JsonParseException::class)
    override fun deserialize(
        src: JsonElement,
        srcType: Type,
        context: JsonDeserializationContext
    ): Uri {
        // toString returns the element's JSON text including its quotes, and substring drops the
        // first and last character, so the string "abc" becomes abc before it is parsed.
        val value = src.toString().substring(1, src.toString().length - 1)
        return Uri.parse(value)
    }

    /**
     * Writes the [Uri] as a JSON string.
     */
    override fun serialize(
        src: Uri,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonPrimitive(src.toString())
    }
}
