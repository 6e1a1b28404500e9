/*
 * Maps Stock entities to and from the "stock" SQLite table through greenDAO's AbstractDao, keyed
 * by the text column code. createTable and dropTable manage the schema. The bindValues methods
 * write an entity's five fields into statement parameters 1 to 5 for inserts and updates, and the
 * readEntity and readKey methods read them back from a cursor starting at a column offset. The
 * positions in Properties, the CREATE statement, the bind indexes and the cursor offsets must all
 * agree, since each places the same field at the same position (bind index = offset + 1). The key
 * comes from the entity itself rather than from SQLite's rowid.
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
 * DAO for table "stock".
*/
public class StockDao extends AbstractDao<Stock, String> {

    public static final String TABLENAME = "stock";

    /**
     * Properties of entity Stock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 4 are the column positions that the cursor offsets use, and only Code
         * is flagged as the primary key by its fourth argument.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "code");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Market = new Property(2, String.class, "market", false, "market");
        public final static Property PinyinPrefix = new Property(3, String.class, "pinyinPrefix", false, "pinyinPrefix");
        public final static Property HitCount = new Property(4, Integer.class, "hitCount", false, "hitCount");
    }


    public StockDao(DaoConfig config) {
        super(config);
    }
    
    public StockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS", so running
        // schema setup again skips an existing table instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"stock\" (" + //
                "\"code\" TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "\"name\" TEXT," + // 1: name
                "\"market\" TEXT," + // 2: market
                "\"pinyinPrefix\" TEXT," + // 3: pinyinPrefix
                "\"hitCount\" INTEGER);"); // 4: hitCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"stock\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Stock entity) {
        // Clearing first keeps a reused statement from carrying a value from the previous entity
        // into a field that is null now; null fields stay unbound, which SQLite stores as NULL.
        stmt.clearBindings();

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String market = entity.getMarket();
        if (market != null) {
            stmt.bindString(3, market);
        }
 
        String pinyinPrefix = entity.getPinyinPrefix();
        if (pinyinPrefix != null) {
            stmt.bindString(4, pinyinPrefix);
        }
 
        Integer hitCount = entity.getHitCount();
        if (hitCount != null) {
            // The Integer is unboxed and widened to long because the statement only offers
            // bindLong for integer columns.
            stmt.bindLong(5, hitCount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Stock entity) {
        // Does the same work as the DatabaseStatement variant for a raw Android SQLiteStatement,
        // so both must keep the same indexes and null handling.
        stmt.clearBindings();

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String market = entity.getMarket();
        if (market != null) {
            stmt.bindString(3, market);
        }
 
        String pinyinPrefix = entity.getPinyinPrefix();
        if (pinyinPrefix != null) {
            stmt.bindString(4, pinyinPrefix);
        }
 
        Integer hitCount = entity.getHitCount();
        if (hitCount != null) {
            stmt.bindLong(5, hitCount);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row where the stock columns do not start at index
        // 0; the code column sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Stock readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull because getInt returns 0 for NULL, which would turn a
        // missing hitCount into a count of zero. The argument order must match the Stock
        // constructor.
        Stock entity = new Stock( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // code
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // market
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pinyinPrefix
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // hitCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Stock entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets and null handling as the
        // constructing variant.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMarket(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPinyinPrefix(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHitCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Stock entity, long rowId) {
        // The rowId is ignored because the key is the text code that the entity already holds, not
        // SQLite's rowid.
        return entity.getCode();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Stock entity) {
        if(entity != null) {
            return entity.getCode();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated through this DAO.
        return true;
    }
    
    @Override
    public boolean hasKey(Stock entity) {
        // An entity whose code is null counts as having no key.
        return entity.getCode() != null;
    }

}
