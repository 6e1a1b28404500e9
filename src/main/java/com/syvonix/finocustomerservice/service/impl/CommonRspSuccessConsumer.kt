/*
 * Reports true to the callback for any CommonRsp, without reading the response's contents.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.CommonRsp
import io.reactivex.functions.Consumer

internal class CommonRspSuccessConsumer(private val callback: (Boolean) -> Unit) : Consumer<CommonRsp> {
    override fun accept(t: CommonRsp?) {
        callback.invoke(true)
    }

}
