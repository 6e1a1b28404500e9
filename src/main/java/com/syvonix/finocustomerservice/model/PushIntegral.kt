/*
 * Holds pushed content text, its createTime and the event-type key.
 */
package com.syvonix.finocustomerservice.model

data class PushIntegral(val content: String, val createTime :Long) {
    companion object {
        const val EVENT_TYPE_PUSH_INTEGRAL = "m.score"

    }
}
