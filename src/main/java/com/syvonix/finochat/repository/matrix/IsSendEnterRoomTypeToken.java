package com.syvonix.finochat.repository.matrix;

import com.google.gson.reflect.TypeToken;

/**
 * Gson TypeToken subclass fixed to Boolean, keeping that type at runtime.
 */
public final class IsSendEnterRoomTypeToken extends TypeToken<Boolean> {

}
