/*
 * Turns external users into a branch list that holds only users, built from each user's wrapper,
 * with an empty branch list so they display as members without sub-branches.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views

import com.syvonix.finochat.model.contact.branch.BranchesList
import com.syvonix.finochat.model.db.ExternalUser
import io.reactivex.functions.Function

internal object ExternalUsersToBranches : Function<List<ExternalUser>, BranchesList> {
    override fun apply(contacts: List<ExternalUser>): BranchesList =
        contacts.map { contact -> contact.wrapper }.toList().run {
            BranchesList().apply {
                users = ArrayList(this@run)
                branches = arrayListOf()
            }
        }
}
