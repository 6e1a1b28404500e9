package com.syvonix.finochat.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EXTERNAL_USER".
*/
public class ExternalUserDao extends AbstractDao<ExternalUser, String> {

    public static final String TABLENAME = "EXTERNAL_USER";

    /**
     * Properties of entity ExternalUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Fcid = new Property(0, String.class, "fcid", true, "FCID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public ExternalUserDao(DaoConfig config) {
        super(config);
    }

    public ExternalUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EXTERNAL_USER\" (" +
                "\"FCID\" TEXT PRIMARY KEY NOT NULL," + // 0: fcid
                "\"NAME\" TEXT );"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTERNAL_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExternalUser entity) {
        stmt.clearBindings();
 
        String fcid = entity.getFcid();
        if (fcid != null) {
            stmt.bindString(1, fcid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExternalUser entity) {
        stmt.clearBindings();
 
        String fcid = entity.getFcid();
        if (fcid != null) {
            stmt.bindString(1, fcid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ExternalUser readEntity(Cursor cursor, int offset) {
        ExternalUser entity = new ExternalUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExternalUser entity, int offset) {
        entity.setFcid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final String updateKeyAfterInsert(ExternalUser entity, long rowId) {
        return entity.getFcid();
    }

    @Override
    public String getKey(ExternalUser entity) {
        if(entity != null) {
            return entity.getFcid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExternalUser entity) {
        return entity.getFcid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
