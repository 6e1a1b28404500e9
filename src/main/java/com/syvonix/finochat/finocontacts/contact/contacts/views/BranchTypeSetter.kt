/*
 * Stamps one fixed type string onto every branch of a fetched list, so each branch carries the
 * type it was requested with.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views

import com.syvonix.finochat.model.contact.branch.BranchesList
import io.reactivex.functions.Consumer

/**
 * 设置读取服务端信息的接口type
 */
internal class BranchTypeSetter(private val type: String) : Consumer<BranchesList> {
    override fun accept(branchesList: BranchesList) {
        branchesList.branches.forEach {
            it.type = this.type
        }
    }
}
