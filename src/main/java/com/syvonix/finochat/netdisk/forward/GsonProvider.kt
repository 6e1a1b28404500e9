package com.syvonix.finochat.netdisk.forward

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal class GsonProvider : () -> Gson {
    override fun invoke(): Gson {
        // Default settings with no custom adapters; used only to serialize event content.
        return GsonBuilder().create()
    }
}
