/*
 * Handles a successful knowledge transfer by logging the WorkOrder's orderId at info level and
 * recording a "done" statistics event named msg_room_transfer_knowledge, with the orderId attached
 * under the key "id".
 */
package com.syvonix.finocustomerservice.service.impl

import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.model.WorkOrder
import io.reactivex.functions.Consumer

object TransferKnowledgeLogger : Consumer<WorkOrder> {
    override fun accept(it: WorkOrder) {
        Log.i("ConsultServiceImpl", it.orderId)
        StatisticsManager.onEvent(
            "done",
            "msg_room_transfer_knowledge",
            Pair("id", it.orderId)
        )
    }
}
