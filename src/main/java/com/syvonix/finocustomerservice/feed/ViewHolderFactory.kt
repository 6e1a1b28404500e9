/*
 * Singleton function that wraps any item view in a plain BaseAdapter.ViewHolder, so it can be
 * passed where a (View) -> ViewHolder factory is expected.
 */
package com.syvonix.finocustomerservice.feed

import android.view.View
import com.syvonix.finochat.components.recyclerview.BaseAdapter

internal object ViewHolderFactory : (View) -> BaseAdapter.ViewHolder {
    override fun invoke(view: View): BaseAdapter.ViewHolder {
        return BaseAdapter.ViewHolder(view)
    }
}
