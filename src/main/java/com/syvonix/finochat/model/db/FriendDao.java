/*
 * Maps Friend objects to rows of the Contacts table, with toFcid as a text primary key. DaoMaster
 * calls createTable and dropTable; the bind methods fill insert and update statements in the
 * column order given by Properties, and the readEntity methods rebuild objects from a cursor
 * starting at a column offset. Because the key is the entity's own id and not a row id,
 * updateKeyAfterInsert just returns toFcid.
 */
package com.syvonix.finochat.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "Contacts".
*/
public class FriendDao extends AbstractDao<Friend, String> {

    public static final String TABLENAME = "Contacts";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor column offset used by readEntity and, plus one, the statement
         * bind index; the fourth argument marks the primary key.
         */
        public final static Property ToFcid = new Property(0, String.class, "toFcid", true, "toFcid");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "roomId");
        public final static Property Remark = new Property(2, String.class, "remark", false, "remark");
        public final static Property IsBot = new Property(3, boolean.class, "isBot", false, "isBot");
    }


    public FriendDao(DaoConfig config) {
        super(config);
    }
    
    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on the index statement, so table and index are both skipped, or
        // both created, together.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"Contacts\" (" +
                "\"toFcid\" TEXT PRIMARY KEY NOT NULL ," + // 0: toFcid
                "\"roomId\" TEXT," + // 1: roomId
                "\"remark\" TEXT," + // 2: remark
                "\"isBot\" INTEGER NOT NULL );"); // 3: isBot
        // Unique descending index on the key column; the primary key already rejects a second row
        // with the same toFcid.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_Contacts_toFcid_DESC ON \"Contacts\"" +
                " (\"toFcid\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Contacts\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Friend entity) {
        // Needed because statements are reused: a null field is skipped below, and without
        // clearing it would keep the value bound for the previous entity instead of NULL.
        stmt.clearBindings();
 
        String toFcid = entity.getToFcid();
        if (toFcid != null) {
            stmt.bindString(1, toFcid);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
        // Stored as 1 or 0, since the isBot column is INTEGER NOT NULL.
        stmt.bindLong(4, entity.getIsBot() ? 1L: 0L);
    }

    /**
     * Same binding for the raw Android statement type; keep both versions identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        stmt.clearBindings();
 
        String toFcid = entity.getToFcid();
        if (toFcid != null) {
            stmt.bindString(1, toFcid);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
        stmt.bindLong(4, entity.getIsBot() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns follow other columns in a joined cursor; column
        // offset+0 is toFcid.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Any non-zero isBot value reads as true.
        Friend entity = new Friend(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // toFcid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // remark
            cursor.getShort(offset + 3) != 0 // isBot
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // Fills an existing object in place instead of building a new one.
        entity.setToFcid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsBot(cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(Friend entity, long rowId) {
        // rowId is unused; the key is the string id already on the entity.
        return entity.getToFcid();
    }
    
    @Override
    public String getKey(Friend entity) {
        if(entity != null) {
            return entity.getToFcid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Friend entity) {
        return entity.getToFcid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
