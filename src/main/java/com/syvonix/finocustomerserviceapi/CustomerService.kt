package com.syvonix.finocustomerserviceapi

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The customer-service module's tabs and its smart service, reached through the router.
 */
interface CustomerService : IProvider {

    fun openSmartService(context: Context)

    fun workFragment(): Fragment

    fun retailFragment(): Fragment

    fun employeeFragment(): Fragment

    fun discoveryFragment(): Fragment
}
