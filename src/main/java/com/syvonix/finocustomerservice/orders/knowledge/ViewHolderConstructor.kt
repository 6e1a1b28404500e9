/*
 * Wraps each inflated item view in a plain BaseAdapter.ViewHolder; GroupActivity passes it as the
 * holder factory.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.view.View
import com.syvonix.finochat.components.recyclerview.BaseAdapter

internal object ViewHolderConstructor : (View) -> BaseAdapter.ViewHolder {
    override fun invoke(view: View): BaseAdapter.ViewHolder {
        return BaseAdapter.ViewHolder(view)
    }
}
