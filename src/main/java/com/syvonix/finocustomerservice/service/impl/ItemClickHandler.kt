/*
 * Handles a tap on a list row by handing that row's string to the callback; the holder and
 * position play no part in the result.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import kotlin.jvm.internal.Ref.ObjectRef

/** 点击类型 */
internal class ItemClickHandler(
    context: Context,
    adapterRef: ObjectRef<BaseAdapter<String>>,
    private val callback: (String) -> Unit
) : (BaseAdapter.ViewHolder, String, Int) -> Unit {

    override fun invoke(holder: BaseAdapter.ViewHolder, data: String, position: Int) {
        callback.invoke(data)
    }
}
