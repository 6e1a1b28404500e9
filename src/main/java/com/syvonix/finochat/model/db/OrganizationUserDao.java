package com.syvonix.finochat.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ORGANIZATION_USER".
*/
public class OrganizationUserDao extends AbstractDao<OrganizationUser, Long> {

    public static final String TABLENAME = "ORGANIZATION_USER";

    /**
     * Properties of entity OrganizationUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fcid = new Property(1, String.class, "fcid", false, "FCID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property State = new Property(3, long.class, "state", false, "STATE");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property RoomId = new Property(6, String.class, "roomId", false, "ROOM_ID");
        public final static Property TopTime = new Property(7, long.class, "topTime", false, "TOP_TIME");
        public final static Property Rank = new Property(8, int.class, "rank", false, "RANK");
        public final static Property AppId = new Property(9, String.class, "appId", false, "APP_ID");
    }

    public OrganizationUserDao(DaoConfig config) {
        super(config);
    }

    public OrganizationUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ORGANIZATION_USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"FCID\" TEXT," + // 1: fcid
                "\"NAME\" TEXT," + // 2: name
                "\"STATE\" INTEGER NOT NULL," + // 3: state
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"TYPE\" TEXT," + // 5: type
                "\"ROOM_ID\" TEXT," + // 6: roomId
                "\"TOP_TIME\" INTEGER NOT NULL," + // 7: topTime
                "\"RANK\" INTEGER NOT NULL," + // 8: rank
                "\"APP_ID\" TEXT );"); // 9: appId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ORGANIZATION_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OrganizationUser entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fcid = entity.getFcid();
        if (fcid != null) {
            stmt.bindString(2, fcid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getState());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(7, roomId);
        }
        stmt.bindLong(8, entity.getTopTime());
        stmt.bindLong(9, entity.getRank());
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(10, appId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, OrganizationUser entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fcid = entity.getFcid();
        if (fcid != null) {
            stmt.bindString(2, fcid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getState());
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(7, roomId);
        }
        stmt.bindLong(8, entity.getTopTime());
        stmt.bindLong(9, entity.getRank());
 
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(10, appId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OrganizationUser readEntity(Cursor cursor, int offset) {
        OrganizationUser entity = new OrganizationUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OrganizationUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFcid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setState(cursor.getLong(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRoomId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTopTime(cursor.getLong(offset + 7));
        entity.setRank(cursor.getInt(offset + 8));
        entity.setAppId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(OrganizationUser entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OrganizationUser entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OrganizationUser entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
