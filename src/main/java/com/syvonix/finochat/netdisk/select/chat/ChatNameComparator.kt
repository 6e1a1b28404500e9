/*
 * Orders DataModel items by display name, delegating the string comparison to the given
 * comparator.
 */
package com.syvonix.finochat.netdisk.select.chat

class ChatNameComparator<T>(private val comparator: Comparator<String>) : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return comparator.compare((o1 as ChatsActivity.DataModel).displayName, (o2 as ChatsActivity.DataModel).displayName)
    }

}
