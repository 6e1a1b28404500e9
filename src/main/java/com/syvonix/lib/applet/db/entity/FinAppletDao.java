package com.syvonix.lib.applet.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * DAO for table "FIN_APPLET": the applets this device has downloaded and used, keyed by id. The
 * list and map fields are stored as JSON text.
 */
public class FinAppletDao extends AbstractDao<FinApplet, String> {

    public static final String TABLENAME = "FIN_APPLET";

    private static final Type LIST = new TypeToken<List<String>>() {
    }.getType();
    private static final Type MAP = new TypeToken<Map<String, Object>>() {
    }.getType();
    private static final Gson GSON = new Gson();

    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property Developer = new Property(6, String.class, "developer", false, "DEVELOPER");
        public final static Property GroupName = new Property(7, String.class, "groupName", false, "GROUP_NAME");
        public final static Property State = new Property(8, String.class, "state", false, "STATE");
        public final static Property Path = new Property(9, String.class, "path", false, "PATH");
        public final static Property Version = new Property(10, String.class, "version", false, "VERSION");
        public final static Property VersionDescription = new Property(11, String.class, "versionDescription", false, "VERSION_DESCRIPTION");
        public final static Property Sequence = new Property(12, int.class, "sequence", false, "SEQUENCE");
        public final static Property InGrayRelease = new Property(13, boolean.class, "inGrayRelease", false, "IN_GRAY_RELEASE");
        public final static Property Tag = new Property(14, String.class, "tag", false, "TAG");
        public final static Property Thumbnail = new Property(15, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property Group = new Property(16, String.class, "group", false, "GROUP");
        public final static Property FileMd5 = new Property(17, String.class, "fileMd5", false, "FILE_MD5");
        public final static Property OsType = new Property(18, String.class, "osType", false, "OS_TYPE");
        public final static Property AppType = new Property(19, String.class, "appType", false, "APP_TYPE");
        public final static Property Info = new Property(20, String.class, "info", false, "INFO");
        public final static Property TimeLastUsed = new Property(21, long.class, "timeLastUsed", false, "TIME_LAST_USED");
        public final static Property NumberUsed = new Property(22, int.class, "numberUsed", false, "NUMBER_USED");
    }

    public FinAppletDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"FIN_APPLET\" (");
        Property[] columns = columns();
        for (int i = 0; i < columns.length; i++) {
            String type = i == 12 || i == 13 || i >= 21 ? "INTEGER NOT NULL" : "TEXT";
            sql.append(i == 0 ? "" : ",").append('"').append(columns[i].columnName).append("\" ").append(i == 0 ? "TEXT PRIMARY KEY NOT NULL" : type);
        }
        db.execSQL(sql.append(");").toString());
    }

    private static Property[] columns() {
        return new Property[]{Properties.Id, Properties.Name, Properties.Type, Properties.Icon, Properties.Description,
                Properties.Url, Properties.Developer, Properties.GroupName, Properties.State, Properties.Path,
                Properties.Version, Properties.VersionDescription, Properties.Sequence, Properties.InGrayRelease,
                Properties.Tag, Properties.Thumbnail, Properties.Group, Properties.FileMd5, Properties.OsType,
                Properties.AppType, Properties.Info, Properties.TimeLastUsed, Properties.NumberUsed};
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FIN_APPLET\"");
    }

    private static Object[] values(FinApplet a) {
        return new Object[]{a.getId(), a.getName(), a.getType(), a.getIcon(), a.getDescription(), a.getUrl(),
                a.getDeveloper(), a.getGroupName(), a.getState(), a.getPath(), a.getVersion(),
                a.getVersionDescription(), a.getSequence(), a.getInGrayRelease() ? 1 : 0, a.getTag(), a.getThumbnail(),
                a.getGroup(), a.getFileMd5(), json(a.getOsType()), json(a.getAppType()), json(a.getInfo()),
                a.getTimeLastUsed(), a.getNumberUsed()};
    }

    private static String json(Object value) {
        return value == null ? null : GSON.toJson(value);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FinApplet entity) {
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
    protected final void bindValues(SQLiteStatement stmt, FinApplet entity) {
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
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    private static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public FinApplet readEntity(Cursor cursor, int offset) {
        FinApplet entity = new FinApplet();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor c, FinApplet entity, int offset) {
        entity.setId(text(c, offset));
        entity.setName(text(c, offset + 1));
        entity.setType(text(c, offset + 2));
        entity.setIcon(text(c, offset + 3));
        entity.setDescription(text(c, offset + 4));
        entity.setUrl(text(c, offset + 5));
        entity.setDeveloper(text(c, offset + 6));
        entity.setGroupName(text(c, offset + 7));
        entity.setState(text(c, offset + 8));
        entity.setPath(text(c, offset + 9));
        entity.setVersion(text(c, offset + 10));
        entity.setVersionDescription(text(c, offset + 11));
        entity.setSequence(c.getInt(offset + 12));
        entity.setInGrayRelease(c.getInt(offset + 13) != 0);
        entity.setTag(text(c, offset + 14));
        entity.setThumbnail(text(c, offset + 15));
        entity.setGroup(text(c, offset + 16));
        entity.setFileMd5(text(c, offset + 17));
        entity.setOsType(GSON.fromJson(text(c, offset + 18), LIST));
        entity.setAppType(GSON.fromJson(text(c, offset + 19), LIST));
        entity.setInfo(GSON.fromJson(text(c, offset + 20), MAP));
        entity.setTimeLastUsed(c.getLong(offset + 21));
        entity.setNumberUsed(c.getInt(offset + 22));
    }

    @Override
    protected final String updateKeyAfterInsert(FinApplet entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(FinApplet entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FinApplet entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
