/*
 * Gson TypeToken subclass declared without a type argument.
 */
package com.syvonix.finochat.repository.matrix;

import com.google.gson.reflect.TypeToken;

public final class JsonPropertyValueTypeToken extends TypeToken {

}
