package com.syvonix.finowork.task

import android.view.View

import com.syvonix.finochat.components.recyclerview.BaseAdapter

internal class ViewHolderFactory : (View) -> BaseAdapter.ViewHolder {

    companion object {
        val INSTANCE = ViewHolderFactory()
    }

    /**
     * Wraps the header view in a plain holder with no extra state.
     */
    override operator fun invoke(view: View): BaseAdapter.ViewHolder {
        return BaseAdapter.ViewHolder(view)
    }
}
