/*
 * Shows a CommonRsp's error text as a short toast in the held context; nothing else from the
 * response is used.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import android.widget.Toast
import com.syvonix.finochat.model.CommonRsp

class CommonRspToastCallback(private val context: Context) : (CommonRsp) -> Unit {
    override fun invoke(it: CommonRsp) {
        Toast.makeText(context, it.error, Toast.LENGTH_SHORT).show()
    }
}
