/*
 * Turns each indexed id into a FriendWrapper whose TagUser pairs that id with the name at the same
 * index in names. names must therefore be non-null and at least as long as the id list.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.views

import com.syvonix.finochat.finocontacts.contact.tags.manager.model.FriendWrapper
import com.syvonix.finochat.model.tags.TagUser

import io.reactivex.functions.Function

internal class IndexedFriendMapper(
        private val names: ArrayList<String>?
) : Function<IndexedValue<String>, FriendWrapper> {
    override fun apply(it: IndexedValue<String>): FriendWrapper {
        return FriendWrapper(TagUser(it.value, names!![it.index]))
    }
}
