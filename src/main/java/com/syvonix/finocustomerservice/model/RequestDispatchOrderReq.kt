/*
 * Immutable holder of dispatch-order request values; retailId, staffId, roomId and question have
 * no defaults, staffId alone accepts null, and every other field is optional.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory

/**
 * Omitting pattern reads ServiceFactory.getInstance().options.swan.dispatchMode at construction
 * time, so each instance keeps the setting current then.
 */
data class RequestDispatchOrderReq(val retailId: String,
                                   val staffId: String?,
                                   val roomId: String,
                                   val question: String,
                                   val location: Location? = null,
                                   val city: String? = null,
                                   val specialIds: List<String>? = null,
                                   val pattern: String = ServiceFactory.getInstance().options.swan.dispatchMode,
                                   val from: String? = "dispatch-bot",
                                   val questionType: String? = null,
                                   val orderType: String? = null)
