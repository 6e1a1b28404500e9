/*
 * RxJava action that records a "me_studio_vc_demeanour" statistics event with an empty photo
 * introduction and status "N" when run.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.repository.statistics.StatisticsManager
import io.reactivex.functions.Action

object DemeanourStatisticsAction : Action {
    override fun run() {
        StatisticsManager.onEvent("field", "me_studio_vc_demeanour",
            "photoIntroduction" to "",
            "status" to "N"
        )
    }
}
