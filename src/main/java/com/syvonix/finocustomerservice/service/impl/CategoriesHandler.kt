/*
 * Loads the types from a categories result into the shared adapter and reports their count to the
 * callback, so an empty list reports 0.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finocustomerservice.model.Categories
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref.ObjectRef

/** 处理咨询类型结果 */
internal class CategoriesHandler(
    private val adapterRef: ObjectRef<BaseAdapter<String>>,
    private val callback: (Int) -> Unit
) : Consumer<Categories> {

    override fun accept(t: Categories) {
        // The adapter is read through the ref when the result arrives, so the ref must already
        // hold it by then.
        adapterRef.element.setData(t.types)
        callback.invoke(t.types.size)
    }

}
