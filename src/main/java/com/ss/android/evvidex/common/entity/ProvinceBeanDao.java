/*
 * Maps ProvinceBean objects to rows of the t_province table through greenDAO. createTable and
 * dropTable manage the table. The two bindValues methods copy the three string fields into an
 * insert or update statement, and the readEntity methods copy a cursor row back. The key is the
 * text id itself rather than an SQLite row id, so the caller has to set it before inserting.
 * Properties, the CREATE TABLE text, the bind indexes and the cursor offsets share one column
 * order and must change together.
 */
package com.ss.android.evvidex.common.entity;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "t_province" (entity ProvinceBean).
 */
public class ProvinceBeanDao extends AbstractDao<ProvinceBean, String> {

    /**
     * The same name is written again as a literal in createTable and dropTable, so renaming the
     * table means editing all three places.
     */
    public static final String TABLENAME = "t_province";

    /**
     * Properties of entity ProvinceBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make id the primary key; each ordinal is the cursor position
         * readEntity adds to offset.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Code = new Property(2, String.class, "code", false, "code");
    }

    public ProvinceBeanDao(DaoConfig config) {
        super(config);
    }

    public ProvinceBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, running this against an existing table does nothing instead of
        // failing.
        db.execSQL("CREATE TABLE " + constraint + "\"t_province\" (" +
                "\"id\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"code\" TEXT);"); // 2: code
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"t_province\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProvinceBean entity) {
        // Statements are reused, so clearing first makes a field left null here go in as SQL NULL
        // rather than keeping the previous entity's value; a null id then hits the NOT NULL
        // constraint and the insert fails.
        stmt.clearBindings();

        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.code;
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    /**
     * Binds exactly as the overload above, but for a raw Android statement; the two must stay in
     * step.
     */
    @Override
    protected final void bindValues(android.database.sqlite.SQLiteStatement stmt, ProvinceBean entity) {
        stmt.clearBindings();

        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.code;
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the row can also be read
        // from a query whose columns start later.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ProvinceBean readEntity(Cursor cursor, int offset) {
        ProvinceBean entity = new ProvinceBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProvinceBean entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.code = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected final String updateKeyAfterInsert(ProvinceBean entity, long rowId) {
        // rowId is ignored because the key is the text id the caller supplied, which an insert
        // does not change.
        return entity.id;
    }

    @Override
    public String getKey(ProvinceBean entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(ProvinceBean entity) {
        // Unlike getKey, this reads entity.id directly, so the entity passed must not be null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
