package com.syvonix.finochat.repository;

import android.content.Context;

import com.syvonix.finochat.model.db.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * The database helper of release builds: an upgrade keeps the stored rows and only adds the
 * tables a newer schema has (DevOpenHelper, for debug builds, drops them instead).
 */
public class ProOpenHelper extends DaoMaster.OpenHelper {

    public ProOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
