/*
 * Lets greenDAO store a list of strings in one text column as JSON and read it back.
 */
package com.syvonix.finochat.repository;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.jetbrains.annotations.Nullable;

public final class ListConvert implements PropertyConverter<List<String>, String> {
    @Override
    @Nullable
    public String convertToDatabaseValue(@Nullable List<String> entityProperty) {
        return entityProperty != null ? GsonKt.toJson(entityProperty) : null;
    }

    @Nullable
    @Override
    public List<String> convertToEntityProperty(@Nullable String databaseValue) {
        // A null column gives a null list, not an empty one; the TypeToken carries the element
        // type, so ["a","b"] comes back as a two-element string list.
        return databaseValue != null
                ? (List<String>) DbServiceKt.gson.fromJson(databaseValue, (Type) (new TypeToken<List<? extends String>>() {
        }).getType()) : null;
    }
}
