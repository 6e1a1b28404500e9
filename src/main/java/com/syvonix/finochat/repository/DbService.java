/*
 * Holds the single greenDAO session for the local store, plus a stopped flag. init opens the
 * database file, creates any missing tables, builds the session and clears the flag. stop sets the
 * flag and wipes the tables through dropAllData. Every accessor reads the session set by init, so
 * init must run before any of them.
 */
package com.syvonix.finochat.repository;

import android.content.Context;

import com.syvonix.finochat.model.db.DaoMaster;
import com.syvonix.finochat.model.db.DaoSession;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.jetbrains.annotations.NotNull;

public final class DbService {

    public static final DbService INSTANCE = new DbService();

    public static DaoSession daoSession;

    /**
     * Starts true, so the store counts as stopped until init or start runs.
     */
    private static boolean isStopped = true;

    private DbService() {
    }

    public final boolean isStopped() {
        return isStopped;
    }

    public final void setStopped(boolean stopped) {
        isStopped = stopped;
    }

    public final void start() {
        isStopped = false;
    }

    public final void stop() {
        isStopped = true;
        // The flag is set before the wipe, so isStopped already reads true while rows are being
        // removed.
        dropAllData();
    }

    public final void dropAllData() {
        daoSession.getEventExtDao().deleteAll();
        daoSession.getFriendDao().deleteAll();
        daoSession.getSpaceFileDao().deleteAll();
        daoSession.getGroupDynamicDao().deleteAll();
        daoSession.getOrganizationDao().deleteAll();
        daoSession.getOrganizationUserDao().deleteAll();
        daoSession.getStatisticsEventDao().deleteAll();
        daoSession.getExternalUserDao().deleteAll();
    }

    @NotNull
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public final void init(@NotNull Context context) {
        boolean appDebug = ServiceFactory.getInstance().getOptions().isAppDebug();
        // Debug builds open the file through DevOpenHelper and other builds through ProOpenHelper,
        // both under the same file name.
        DatabaseOpenHelper openHelper = appDebug
                ? new DaoMaster.DevOpenHelper(context, "finochatsdk_db")
                : new ProOpenHelper(context, "finochatsdk_db");

        Database db = openHelper.getWritableDb();
        // Passing true creates only the tables that do not exist yet, so existing rows survive a
        // second init.
        DaoMaster.createAllTables(db, true);
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        // The store takes writes once it is open; stop() at logout halts them.
        start();
    }

    @NotNull
    public static List<Friend> getLocalContacts() {
        // Bot entries are left out, and rows come back in ascending Remark order.
        List<Friend> list = daoSession.getFriendDao().queryBuilder()
                .where(FriendDao.Properties.IsBot.eq(false))
                .orderAsc(FriendDao.Properties.Remark)
                .list();
        return list;
    }
}
