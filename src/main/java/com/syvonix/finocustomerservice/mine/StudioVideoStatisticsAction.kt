/*
 * RxJava action that records a "me_studio_vc_video" statistics event with empty resource id and
 * thumbnail and status "N" when run.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.repository.statistics.StatisticsManager
import io.reactivex.functions.Action

object StudioVideoStatisticsAction : Action {
    override fun run() {
        StatisticsManager.onEvent("field", "me_studio_vc_video",
            "resourceId" to "",
            "videoThumbnail" to "",
            "status" to "N"
        )
    }
}
