/*
 * Supplies the space-file DAO from the shared database session as a no-argument function, used as
 * the initializer of SpaceFileSearcher's lazy DAO.
 */
package com.syvonix.finochat.netdisk.search;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.repository.DbService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DaoProvider extends Lambda<SpaceFileDao> implements Function0<SpaceFileDao> {

    public static final DaoProvider INSTANCE = new DaoProvider();

    DaoProvider() {
        super(0);
    }

    @Override
    public final SpaceFileDao invoke() {
        return DbService.INSTANCE.getDaoSession().getSpaceFileDao();
    }
}
