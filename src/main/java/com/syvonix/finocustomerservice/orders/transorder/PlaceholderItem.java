/*
 * Singleton list entry that carries no data, built through TransOrderItem's marker constructor.
 */
package com.syvonix.finocustomerservice.orders.transorder;

public final class PlaceholderItem extends TransOrderItem {

    public static final PlaceholderItem INSTANCE = new PlaceholderItem();

    private PlaceholderItem() {
        super(null);
    }
}
