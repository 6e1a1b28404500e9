/*
 * Gson TypeToken subclass whose type argument is fixed to String.
 */
package com.syvonix.finochat.repository.matrix;

import com.google.gson.reflect.TypeToken;

public final class TopicTypeToken extends TypeToken<String> {

}
