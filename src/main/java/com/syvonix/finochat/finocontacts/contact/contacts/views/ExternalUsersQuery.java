package com.syvonix.finochat.finocontacts.contact.contacts.views;

import com.syvonix.finochat.model.db.ExternalUser;
import com.syvonix.finochat.model.db.ExternalUserDao;
import com.syvonix.finochat.repository.DbService;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Returns the stored external users whose name or id holds the key, which is bound as a parameter.
 */
final class ExternalUsersQuery implements Callable {
    private final String key;

    ExternalUsersQuery(String key) {
        this.key = key;
    }

    @Override
    public final List<ExternalUser> call() {
        return DbService.INSTANCE.getDaoSession().getExternalUserDao().queryBuilder()
                .whereOr(ExternalUserDao.Properties.Name.like("%" + key + "%"), ExternalUserDao.Properties.Fcid.like("%" + key + "%")).list();
    }
}
