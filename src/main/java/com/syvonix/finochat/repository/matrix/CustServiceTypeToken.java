/*
 * Gson TypeToken subclass that fixes the type argument to CustRoomProperty, so that generic type
 * is kept at runtime.
 */
package com.syvonix.finochat.repository.matrix;

import com.google.gson.reflect.TypeToken;

public final class CustServiceTypeToken extends TypeToken<CustRoomProperty> {

}
