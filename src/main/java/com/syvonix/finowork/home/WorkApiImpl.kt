package com.syvonix.finowork.home

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.syvonix.finochat.router.RouterMap
import com.syvonix.finowork.service.FanPushManager

/** The work part's provider: when first had, it listens for pushed notices (m.fan) and tasks (m.task). */
@Route(path = RouterMap.WORK_API)
class WorkApiImpl : IProvider {
    override fun init(context: Context?) {
        FanPushManager.startListening()
    }
}
