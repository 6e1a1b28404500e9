/*
 * Gson TypeToken subclass fixing its runtime type to NavigationsMenu.
 */
package com.syvonix.finochat.repository.matrix;

import com.google.gson.reflect.TypeToken;

public final class NavigationMenusTypeToken extends TypeToken<NavigationsMenu> {

}
