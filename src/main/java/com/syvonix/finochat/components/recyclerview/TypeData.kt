/*
 * Holds any value so that isT can test its type and asT can cast it.
 */
package com.syvonix.finochat.components.recyclerview

data class TypeData(val value: Any) {

    inline fun <reified T> isT() = value is T

    inline fun <reified T> asT(): T {
        return value as T
    }
}
