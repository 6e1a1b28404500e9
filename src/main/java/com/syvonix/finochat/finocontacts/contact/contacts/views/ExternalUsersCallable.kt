/*
 * Reads every external user row from the local database in one query, for an observable to call
 * off the main thread.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views

import com.syvonix.finochat.model.db.ExternalUser
import com.syvonix.finochat.repository.DbService
import java.util.concurrent.Callable

internal object ExternalUsersCallable : Callable<List<ExternalUser>> {
    override fun call(): List<ExternalUser> =
        DbService.daoSession.externalUserDao.queryBuilder().list()
}
