package com.syvonix.finochat.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syvonix.finochat.model.space.SecurityWall;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SPACE_FILE".
*/
public class SpaceFileDao extends AbstractDao<SpaceFile, String> {

    public static final String TABLENAME = "SPACE_FILE";

    /**
     * Properties of entity SpaceFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ResourceID = new Property(0, String.class, "resourceID", true, "RESOURCE_ID");
        public final static Property Index = new Property(1, long.class, "index", false, "INDEX");
        public final static Property Operator = new Property(2, String.class, "operator", false, "OPERATOR");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Owner = new Property(5, String.class, "owner", false, "OWNER");
        public final static Property From = new Property(6, String.class, "from", false, "FROM");
        public final static Property IsPublic = new Property(7, Boolean.class, "isPublic", false, "IS_PUBLIC");
        public final static Property Traceable = new Property(8, Boolean.class, "traceable", false, "TRACEABLE");
        public final static Property Timestamp = new Property(9, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property SpaceType = new Property(10, String.class, "spaceType", false, "SPACE_TYPE");
        public final static Property UserId = new Property(11, String.class, "userId", false, "USER_ID");
        public final static Property RoomId = new Property(12, String.class, "roomId", false, "ROOM_ID");
        public final static Property Title = new Property(13, String.class, "title", false, "TITLE");
        public final static Property Pinyin = new Property(14, String.class, "pinyin", false, "PINYIN");
        public final static Property Initials = new Property(15, String.class, "initials", false, "INITIALS");
        public final static Property Tags = new Property(16, List.class, "tags", false, "TAGS");
        public final static Property SecurityWall = new Property(17, SecurityWall.class, "securityWall", false, "SECURITY_WALL");
    }

    private final SpaceFile.TagsConverter tagsConverter = new SpaceFile.TagsConverter();
    private final SpaceFile.SecurityWallConverter securityWallConverter = new SpaceFile.SecurityWallConverter();

    public SpaceFileDao(DaoConfig config) {
        super(config);
    }

    public SpaceFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPACE_FILE\" (" +
                "\"RESOURCE_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: resourceID
                "\"INDEX\" INTEGER NOT NULL," + // 1: index
                "\"OPERATOR\" TEXT," + // 2: operator
                "\"TYPE\" TEXT," + // 3: type
                "\"CONTENT\" TEXT," + // 4: content
                "\"OWNER\" TEXT," + // 5: owner
                "\"FROM\" TEXT," + // 6: from
                "\"IS_PUBLIC\" INTEGER," + // 7: isPublic
                "\"TRACEABLE\" INTEGER," + // 8: traceable
                "\"TIMESTAMP\" INTEGER," + // 9: timestamp
                "\"SPACE_TYPE\" TEXT," + // 10: spaceType
                "\"USER_ID\" TEXT," + // 11: userId
                "\"ROOM_ID\" TEXT," + // 12: roomId
                "\"TITLE\" TEXT," + // 13: title
                "\"PINYIN\" TEXT," + // 14: pinyin
                "\"INITIALS\" TEXT," + // 15: initials
                "\"TAGS\" TEXT," + // 16: tags
                "\"SECURITY_WALL\" TEXT );"); // 17: securityWall
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPACE_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SpaceFile entity) {
        stmt.clearBindings();
 
        String resourceID = entity.getResourceID();
        if (resourceID != null) {
            stmt.bindString(1, resourceID);
        }
        stmt.bindLong(2, entity.getIndex());
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(3, operator);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(6, owner);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(7, from);
        }
 
        Boolean isPublic = entity.getIsPublic();
        if (isPublic != null) {
            stmt.bindLong(8, isPublic ? 1L: 0L);
        }
 
        Boolean traceable = entity.getTraceable();
        if (traceable != null) {
            stmt.bindLong(9, traceable ? 1L: 0L);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(10, timestamp);
        }
 
        String spaceType = entity.getSpaceType();
        if (spaceType != null) {
            stmt.bindString(11, spaceType);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(12, userId);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(13, roomId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(15, pinyin);
        }
 
        String initials = entity.getInitials();
        if (initials != null) {
            stmt.bindString(16, initials);
        }
 
        List<String> tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(17, tagsConverter.convertToDatabaseValue(tags));
        }
 
        SecurityWall securityWall = entity.getSecurityWall();
        if (securityWall != null) {
            stmt.bindString(18, securityWallConverter.convertToDatabaseValue(securityWall));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SpaceFile entity) {
        stmt.clearBindings();
 
        String resourceID = entity.getResourceID();
        if (resourceID != null) {
            stmt.bindString(1, resourceID);
        }
        stmt.bindLong(2, entity.getIndex());
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(3, operator);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(6, owner);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(7, from);
        }
 
        Boolean isPublic = entity.getIsPublic();
        if (isPublic != null) {
            stmt.bindLong(8, isPublic ? 1L: 0L);
        }
 
        Boolean traceable = entity.getTraceable();
        if (traceable != null) {
            stmt.bindLong(9, traceable ? 1L: 0L);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(10, timestamp);
        }
 
        String spaceType = entity.getSpaceType();
        if (spaceType != null) {
            stmt.bindString(11, spaceType);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(12, userId);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(13, roomId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(15, pinyin);
        }
 
        String initials = entity.getInitials();
        if (initials != null) {
            stmt.bindString(16, initials);
        }
 
        List<String> tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(17, tagsConverter.convertToDatabaseValue(tags));
        }
 
        SecurityWall securityWall = entity.getSecurityWall();
        if (securityWall != null) {
            stmt.bindString(18, securityWallConverter.convertToDatabaseValue(securityWall));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public SpaceFile readEntity(Cursor cursor, int offset) {
        SpaceFile entity = new SpaceFile();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SpaceFile entity, int offset) {
        entity.setResourceID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIndex(cursor.getLong(offset + 1));
        entity.setOperator(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwner(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFrom(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsPublic(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setTraceable(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setTimestamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setSpaceType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRoomId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPinyin(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setInitials(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTags(cursor.isNull(offset + 16) ? null : tagsConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setSecurityWall(cursor.isNull(offset + 17) ? null : securityWallConverter.convertToEntityProperty(cursor.getString(offset + 17)));
     }

    @Override
    protected final String updateKeyAfterInsert(SpaceFile entity, long rowId) {
        return entity.getResourceID();
    }

    @Override
    public String getKey(SpaceFile entity) {
        if(entity != null) {
            return entity.getResourceID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SpaceFile entity) {
        return entity.getResourceID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
