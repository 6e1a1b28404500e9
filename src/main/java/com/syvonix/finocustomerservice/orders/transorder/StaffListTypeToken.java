/*
 * Subclassing TypeToken keeps the generic List<? extends StaffOnline> type at runtime, so Gson
 * builds StaffOnline elements.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import com.syvonix.finocustomerservice.model.StaffOnline;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StaffListTypeToken extends TypeToken<List<? extends StaffOnline>> {
    StaffListTypeToken() {
    }
}
