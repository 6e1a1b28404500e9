package com.syvonix.finochat.repository.matrix;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type token that captures NavigationsMenu for the navigationMenus key.
 */
public final class RoomTopic$$special$$inlined$jsonProperty$8$1 extends TypeToken<NavigationsMenu> {

}
