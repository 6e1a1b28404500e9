/*
 * Supplies the SpaceFile DAO from DbService's current DAO session. FileViewModel gives this single
 * instance to its lazy delegate, so the lookup runs on first DAO use.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.repository.DbService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SpaceFileDaoProvider extends Lambda<SpaceFileDao> implements Function0<SpaceFileDao> {
    public static final SpaceFileDaoProvider INSTANCE = new SpaceFileDaoProvider();

    @Override
    public final SpaceFileDao invoke() {
        return DbService.INSTANCE.getDaoSession().getSpaceFileDao();
    }

    SpaceFileDaoProvider() {
        super(0);
    }
}
