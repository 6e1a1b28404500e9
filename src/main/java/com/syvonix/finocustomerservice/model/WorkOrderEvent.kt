/*
 * Wraps one WorkOrder so it can be passed around as an event.
 */
package com.syvonix.finocustomerservice.model

data class WorkOrderEvent(
    val order: WorkOrder
)
