package com.syvonix.lib.applet.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "REPORT_EVENT".
 */
public class ReportEventDao extends AbstractDao<ReportEvent, String> {

    public static final String TABLENAME = "REPORT_EVENT";

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property EventType = new Property(1, String.class, "eventType", false, "EVENT_TYPE");
        public final static Property EventName = new Property(2, String.class, "eventName", false, "EVENT_NAME");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property AppletId = new Property(4, String.class, "appletId", false, "APPLET_ID");
        public final static Property AppletVersion = new Property(5, String.class, "appletVersion", false, "APPLET_VERSION");
        public final static Property AppletSequence = new Property(6, Integer.class, "appletSequence", false, "APPLET_SEQUENCE");
        public final static Property IsGray = new Property(7, boolean.class, "isGray", false, "IS_GRAY");
        public final static Property Payload = new Property(8, String.class, "payload", false, "PAYLOAD");
    }

    public ReportEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"REPORT_EVENT\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ,\"EVENT_TYPE\" TEXT,\"EVENT_NAME\" TEXT," +
                "\"TIMESTAMP\" INTEGER NOT NULL ,\"APPLET_ID\" TEXT,\"APPLET_VERSION\" TEXT," +
                "\"APPLET_SEQUENCE\" INTEGER,\"IS_GRAY\" INTEGER NOT NULL ,\"PAYLOAD\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REPORT_EVENT\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReportEvent entity) {
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] != null) {
                stmt.bindLong(i + 1, ((Number) values[i]).longValue());
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReportEvent entity) {
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] != null) {
                stmt.bindLong(i + 1, ((Number) values[i]).longValue());
            }
        }
    }

    private static Object[] values(ReportEvent e) {
        return new Object[]{e.getId(), e.getEventType(), e.getEventName(), e.getTimestamp(), e.getAppletId(),
                e.getAppletVersion(), e.getAppletSequence(), e.isGray() ? 1 : 0, e.getPayload()};
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public ReportEvent readEntity(Cursor cursor, int offset) {
        return new ReportEvent(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6),
                cursor.getShort(offset + 7) != 0,
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, ReportEvent entity, int offset) {
        throw new UnsupportedOperationException("ReportEvent is read whole");
    }

    @Override
    protected final String updateKeyAfterInsert(ReportEvent entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(ReportEvent entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ReportEvent entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
