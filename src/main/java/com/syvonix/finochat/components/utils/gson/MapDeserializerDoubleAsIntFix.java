/*
 * Deserializes a JSON tree into plain Java maps, lists, strings, booleans and numbers by walking
 * it recursively. Whole numbers come back as Long rather than Gson's default Double. Registered
 * for Map<String, Object>, deserialize hands the whole element to read, which recurses through
 * arrays and objects and converts each primitive leaf.
 */
package com.syvonix.finochat.components.utils.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapDeserializerDoubleAsIntFix implements JsonDeserializer<Map<String, Object>> {

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The cast holds only when json is an object. A top-level array comes back as a List and
        // fails the cast, and a JSON null comes back as null.
        return (Map<String, Object>) read(json);
    }

    /**
     * Arrays become ArrayLists and objects become maps, with each child converted by a recursive
     * call, so nesting depth is limited only by the stack.
     */
    public Object read(JsonElement in) {

        if (in.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            JsonArray arr = in.getAsJsonArray();
            for (JsonElement anArr : arr) {
                list.add(read(anArr));
            }
            return list;
        } else if (in.isJsonObject()) {
            // LinkedTreeMap keeps keys in the order they appear in the JSON.
            Map<String, Object> map = new LinkedTreeMap<String, Object>();
            JsonObject jsonObject = in.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entitySet = jsonObject.entrySet();
            for (Map.Entry<String, JsonElement> entry : entitySet) {
                map.put(entry.getKey(), read(entry.getValue()));
            }
            return map;
        } else if (in.isJsonPrimitive()) {
            JsonPrimitive prim = in.getAsJsonPrimitive();
            if (prim.isBoolean()) {
                return prim.getAsBoolean();
            } else if (prim.isString()) {
                return prim.getAsString();
            } else if (prim.isNumber()) {
                Number num = prim.getAsNumber();
                // A number whose double and long values agree is returned as a Long, so 3.0 gives
                // 3L while 3.5 stays a Double 3.5. A value beyond the long range saturates
                // longValue, the two differ, and it comes back as a Double.
                if (num.doubleValue() == num.longValue())
                    return num.longValue();
                else {
                    return num.doubleValue();
                }
            }
        }
        // Reached for JSON null, which satisfies none of the three checks above.
        return null;
    }

}
