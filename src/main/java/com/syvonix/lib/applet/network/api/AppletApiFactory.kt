package com.syvonix.lib.applet.network.api

import com.syvonix.lib.applet.network.RetrofitManager

object AppletApiFactory {

    @JvmStatic
    fun createApi(): AppletApi = RetrofitManager.getRetrofit().create(AppletApi::class.java)
}
