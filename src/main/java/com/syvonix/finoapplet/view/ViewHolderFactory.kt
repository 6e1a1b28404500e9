/*
 * Wraps each inflated drawer cell view in a BaseAdapter.ViewHolder for the grids' adapters.
 */
package com.syvonix.finoapplet.view

import android.view.View
import com.syvonix.finochat.components.recyclerview.BaseAdapter

object ViewHolderFactory : ((View) -> BaseAdapter.ViewHolder) {
    override fun invoke(view: View): BaseAdapter.ViewHolder {
        return BaseAdapter.ViewHolder(view)
    }
}
