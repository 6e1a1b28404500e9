/*
 * Builds a plain BaseAdapter.ViewHolder around each row view, with no extra view lookups.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import android.view.View
import com.syvonix.finochat.components.recyclerview.BaseAdapter

internal object ViewHolderFactory : (View) -> BaseAdapter.ViewHolder {
  override fun invoke(itemView: View): BaseAdapter.ViewHolder {
    return BaseAdapter.ViewHolder(itemView)
  }
}
