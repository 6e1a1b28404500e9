/*
 * Converts a personal detail result into the API's Staff model and passes it to the callback.
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finocustomerservice.model.PersonalDetail
import com.syvonix.finocustomerserviceapi.Staff
import io.reactivex.functions.Consumer

/** 映射员工信息 */
internal class StaffDetailMapper(private val callback: (Staff?) -> Unit) :
    Consumer<PersonalDetail> {

    override fun accept(it: PersonalDetail) {
        // An employment time of -1 becomes an empty string; any other value, such as 3, becomes
        // "3".
        val employmentTime = if (it.employmentTime == -1) {
            ""
        } else {
            it.employmentTime.toString()
        }
        // A null company yields a null company name rather than failing.
        callback.invoke(
            Staff(
                it.name,
                it.roles,
                employmentTime,
                it.department,
                it.company?.name,
                it.showGroup
            )
        )
    }
}
