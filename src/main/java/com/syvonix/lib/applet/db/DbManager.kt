package com.syvonix.lib.applet.db

import android.content.Context
import com.syvonix.lib.applet.db.entity.DaoMaster
import com.syvonix.lib.applet.db.entity.DaoSession

/**
 * The runtime's database ("finapplet.db"): opened by FinAppInitializer, its session handed to the
 * DAO users; null before init.
 */
object DbManager {

    private var daoSession: DaoSession? = null

    @JvmStatic
    val session: DaoSession?
        get() = daoSession

    fun init(context: Context) {
        daoSession = DaoMaster(DaoMaster.OpenHelper(context, "finapplet.db").writableDb).newSession()
    }

    @JvmStatic
    fun getDaoSession(): DaoSession? = daoSession

    /** Deletes every row and empties the session's caches. */
    @JvmStatic
    fun clear() {
        daoSession?.let {
            it.finAppletDao.deleteAll()
            it.reportEventDao.deleteAll()
            it.clear()
        }
    }
}
