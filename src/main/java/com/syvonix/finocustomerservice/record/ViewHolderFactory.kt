/*
 * Wraps each item view in a plain BaseAdapter.ViewHolder and serves as the adapter's
 * holderFactory.
 */
package com.syvonix.finocustomerservice.record

import android.view.View
import com.syvonix.finochat.components.recyclerview.BaseAdapter

internal object ViewHolderFactory: (View) -> BaseAdapter.ViewHolder {
    override fun invoke(view: View): BaseAdapter.ViewHolder {
        return BaseAdapter.ViewHolder(view)
    }
}
