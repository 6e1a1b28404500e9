/*
 * Keeps a process-wide map from event id to text, each entry stamped with its put time; every get
 * and put first drops entries older than five minutes.
 */
package com.syvonix.finochat.repository.message

import java.util.concurrent.ConcurrentHashMap

object ReEditMsgCache {

    private val msgCache = ConcurrentHashMap<String, RedactMsg>()

    private fun invalidate() {
        // Expired keys are collected in a separate map first and removed afterwards, rather than
        // during the loop.
        val redactTimeBefore5Min = mutableMapOf<String, RedactMsg>()
        msgCache.forEach {
            // 5 * 60 * 1000 is 300000 ms; an entry put at t is kept until now - t exceeds that, so
            // it survives at exactly 300000.
            if ((System.currentTimeMillis() - it.value.redactTime) > 5 * 60 * 1000) {
                redactTimeBefore5Min[it.key] = it.value
            }
        }
        redactTimeBefore5Min.forEach {
            msgCache.remove(it.key)
        }
    }

    fun get(eventId: String): String? {
        invalidate()
        return msgCache[eventId]?.content
    }

    fun put(eventId: String, content: String) {
        invalidate()
        msgCache[eventId] = RedactMsg(content, System.currentTimeMillis())
    }

    data class RedactMsg(
        val content: String,
        val redactTime: Long
    )
}
