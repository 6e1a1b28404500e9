/*
 * Wraps each TagUser unchanged in a FriendWrapper. It serves as the map step when edit mode turns
 * the passed-in members into list rows.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.views

import com.syvonix.finochat.finocontacts.contact.tags.manager.model.FriendWrapper
import com.syvonix.finochat.model.tags.TagUser

import io.reactivex.functions.Function

internal object TagUserToFriendWrapper : Function<TagUser, FriendWrapper> {
    override fun apply(it: TagUser) = FriendWrapper(it)
}
