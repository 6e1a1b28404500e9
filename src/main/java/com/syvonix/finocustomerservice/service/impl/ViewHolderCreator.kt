/*
 * Wraps each row view in a plain BaseAdapter.ViewHolder, adding no lookups or state of its own.
 */
package com.syvonix.finocustomerservice.service.impl

import android.view.View
import com.syvonix.finochat.components.recyclerview.BaseAdapter

/** 创建 ViewHolder */
internal object ViewHolderCreator : (View) -> BaseAdapter.ViewHolder {

    override fun invoke(view: View): BaseAdapter.ViewHolder {
        return BaseAdapter.ViewHolder(view)
    }

}
