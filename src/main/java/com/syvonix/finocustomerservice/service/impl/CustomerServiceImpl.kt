/*
 * Implements the CustomerService contract and registers it with ARouter so other modules can reach
 * it by path. One method finds the room whose topic marks it as the smart bot and opens its chat.
 * The other methods hand out fragments, three through ARouter route lookup and one by direct
 * construction.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.repository.matrix.RoomTopic
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerserviceapi.CustomerService
import com.syvonix.finocustomerservice.feed.DiscoverFragment

@com.alibaba.android.arouter.facade.annotation.Route(path = "/finocustomerservice/customerService")
class CustomerServiceImpl : CustomerService {
    override fun openSmartService(context: Context) {
        // This requires a current session, because the !! throws when there is none. The first
        // summary whose parsed topic has swanBotType "smart" is used, and if no room matches,
        // nothing is opened.
        ServiceFactory.getInstance().sessionManager
            .getCurrentSession()!!
            .dataHandler
            .store
            .summaries
            .firstOrNull { RoomTopic(it.roomTopic).swanBotType == "smart" }
            ?.let {
                ServiceFactory.getInstance().chatUIManager.startRoomChat(context, it.roomId)
            }
    }

    override fun init(context: Context?) {

    }

    override fun workFragment(): Fragment {
        // The cast throws if the route yields null or an object that is not a Fragment, and the
        // same holds for the two routes below.
        return ARouter.getInstance().build("/finocustomerservice/workFragment").navigation() as Fragment
    }

    override fun retailFragment(): Fragment {
        return ARouter.getInstance().build("/finocustomerservice/retailFragment").navigation() as Fragment
    }

    override fun employeeFragment(): Fragment {
        return ARouter.getInstance().build("/finocustomerservice/employeeFragment").navigation() as Fragment
    }

    override fun discoveryFragment(): Fragment {
        return DiscoverFragment()
    }


}
