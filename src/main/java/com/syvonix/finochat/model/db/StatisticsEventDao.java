package com.syvonix.finochat.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "STATISTICS_EVENT".
*/
public class StatisticsEventDao extends AbstractDao<StatisticsEvent, String> {

    public static final String TABLENAME = "STATISTICS_EVENT";

    /**
     * Properties of entity StatisticsEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Event_id = new Property(0, String.class, "event_id", true, "EVENT_ID");
        public final static Property Event_type = new Property(1, String.class, "event_type", false, "EVENT_TYPE");
        public final static Property Event_name = new Property(2, String.class, "event_name", false, "EVENT_NAME");
        public final static Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Referrer = new Property(4, String.class, "referrer", false, "REFERRER");
        public final static Property Params = new Property(5, Map.class, "params", false, "PARAMS");
    }

    private final StatisticsEvent.ParamsConverter paramsConverter = new StatisticsEvent.ParamsConverter();

    public StatisticsEventDao(DaoConfig config) {
        super(config);
    }

    public StatisticsEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTICS_EVENT\" (" +
                "\"EVENT_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: event_id
                "\"EVENT_TYPE\" TEXT," + // 1: event_type
                "\"EVENT_NAME\" TEXT," + // 2: event_name
                "\"TIMESTAMP\" INTEGER," + // 3: timestamp
                "\"REFERRER\" TEXT," + // 4: referrer
                "\"PARAMS\" TEXT );"); // 5: params
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATISTICS_EVENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StatisticsEvent entity) {
        stmt.clearBindings();
 
        String event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindString(1, event_id);
        }
 
        String event_type = entity.getEvent_type();
        if (event_type != null) {
            stmt.bindString(2, event_type);
        }
 
        String event_name = entity.getEvent_name();
        if (event_name != null) {
            stmt.bindString(3, event_name);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }
 
        String referrer = entity.getReferrer();
        if (referrer != null) {
            stmt.bindString(5, referrer);
        }
 
        Map<String, Object> params = entity.getParams();
        if (params != null) {
            stmt.bindString(6, paramsConverter.convertToDatabaseValue(params));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StatisticsEvent entity) {
        stmt.clearBindings();
 
        String event_id = entity.getEvent_id();
        if (event_id != null) {
            stmt.bindString(1, event_id);
        }
 
        String event_type = entity.getEvent_type();
        if (event_type != null) {
            stmt.bindString(2, event_type);
        }
 
        String event_name = entity.getEvent_name();
        if (event_name != null) {
            stmt.bindString(3, event_name);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }
 
        String referrer = entity.getReferrer();
        if (referrer != null) {
            stmt.bindString(5, referrer);
        }
 
        Map<String, Object> params = entity.getParams();
        if (params != null) {
            stmt.bindString(6, paramsConverter.convertToDatabaseValue(params));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public StatisticsEvent readEntity(Cursor cursor, int offset) {
        StatisticsEvent entity = new StatisticsEvent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StatisticsEvent entity, int offset) {
        entity.setEvent_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEvent_type(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEvent_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setReferrer(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParams(cursor.isNull(offset + 5) ? null : paramsConverter.convertToEntityProperty(cursor.getString(offset + 5)));
     }

    @Override
    protected final String updateKeyAfterInsert(StatisticsEvent entity, long rowId) {
        return entity.getEvent_id();
    }

    @Override
    public String getKey(StatisticsEvent entity) {
        if(entity != null) {
            return entity.getEvent_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StatisticsEvent entity) {
        return entity.getEvent_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
