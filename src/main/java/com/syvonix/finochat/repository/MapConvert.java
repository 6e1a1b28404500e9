/*
 * Lets greenDAO store a map with string keys in one text column as JSON and read it back as a map.
 */
package com.syvonix.finochat.repository;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.jetbrains.annotations.Nullable;

public final class MapConvert implements PropertyConverter<Map<String, ? extends Object>, String> {
    @Override
    @Nullable
    public String convertToDatabaseValue(@Nullable Map<String, ? extends Object> entityProperty) {
        return entityProperty != null ? GsonKt.toJson(entityProperty) : null;
    }

    @Nullable
    @Override
    public Map<String, Object> convertToEntityProperty(@Nullable String databaseValue) {
        // Null stays null in both directions; values are rebuilt by DbServiceKt.gson from the JSON
        // alone, so their Java types depend on that Gson's settings rather than on what was
        // stored.
        return databaseValue != null
                ? (Map<String, Object>) DbServiceKt.gson.fromJson(databaseValue, (Type) (new TypeToken<Map<String, ? extends Object>>() {
        }).getType()) : null;
    }
}
