package com.syvonix.finochat.finocontacts.contact.contacts.views;

import com.syvonix.finochat.model.db.ExternalUser;
import com.syvonix.finochat.repository.DbService;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Returns every stored external user; no filtering is applied here.
 */
final class ExternalUsersQuery implements Callable {
    @Override
    public final List<ExternalUser> call() {
        return DbService.INSTANCE.getDaoSession().getExternalUserDao().queryBuilder().list();
    }

    public static final ExternalUsersQuery instance = new ExternalUsersQuery();
}
