package com.syvonix.finochat.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "EVENT_EXT".
*/
public class EventExtDao extends AbstractDao<EventExt, String> {

    public static final String TABLENAME = "EVENT_EXT";

    /**
     * Properties of entity EventExt.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property EventId = new Property(0, String.class, "eventId", true, "EVENT_ID");
        public final static Property IsRead = new Property(1, Boolean.class, "isRead", false, "IS_READ");
    }

    public EventExtDao(DaoConfig config) {
        super(config);
    }

    public EventExtDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_EXT\" (" +
                "\"EVENT_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: eventId
                "\"IS_READ\" INTEGER );"); // 1: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_EXT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventExt entity) {
        stmt.clearBindings();
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(1, eventId);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(2, isRead ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventExt entity) {
        stmt.clearBindings();
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(1, eventId);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(2, isRead ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EventExt readEntity(Cursor cursor, int offset) {
        EventExt entity = new EventExt();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventExt entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIsRead(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
     }

    @Override
    protected final String updateKeyAfterInsert(EventExt entity, long rowId) {
        return entity.getEventId();
    }

    @Override
    public String getKey(EventExt entity) {
        if(entity != null) {
            return entity.getEventId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EventExt entity) {
        return entity.getEventId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
