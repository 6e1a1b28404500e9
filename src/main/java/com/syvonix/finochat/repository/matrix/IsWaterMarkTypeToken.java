package com.syvonix.finochat.repository.matrix;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type token that captures Boolean for a JSON-backed property.
 */
public final class RoomTopic$$special$$inlined$jsonProperty$4$1 extends TypeToken<Boolean> {

}
