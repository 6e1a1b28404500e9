/*
 * Holds one map, shared across the whole process, from contact id to room id, which ContactManager
 * fills after each contact fetch. Every accessor treats a null key or value as a no-op or a miss,
 * because ConcurrentHashMap rejects nulls. The map is concurrent, so readers on any thread can use
 * it while the io thread refills it.
 */
package com.syvonix.finochat.repository.contacts

import java.util.concurrent.ConcurrentHashMap

class ContactsCache {
    companion object {
        private val cache: ConcurrentHashMap<String, String> = ConcurrentHashMap()

        fun clear() {
            cache.clear()
        }

        fun contains(key: String?): Boolean {
            if (key == null) {
                return false
            }
            return cache.containsKey(key)
        }

        fun delete(key: String?) {
            if (key == null) {
                return
            }
            cache.remove(key)
        }

        fun get(key: String?): String? {
            if (key == null) {
                return null
            }
            return cache[key]
        }

        fun put(key: String?, value: String?) {
            if (key == null || value == null) {
                return
            }
            cache[key] = value
        }

        fun putAll(map: Map<String, String>?) {
            if (map.isNullOrEmpty()) {
                return
            }
            cache.putAll(map)
        }

        fun putIfAbsent(key: String?, value: String?) {
            if (key == null || value == null) {
                return
            }
            // An existing entry is kept as it is; only missing keys are added.
            cache.putIfAbsent(key, value)
        }
    }
}
