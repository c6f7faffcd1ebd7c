/*
 * Maps WelcomeImgTimingEntity objects to the welcome_img_timing table through greenDAO: an
 * autoincrementing id, a nullable vid, and two NOT NULL times. bindValues writes the fields at
 * bind index column position + 1, readEntity reads them at cursor offset + column position, and
 * updateKeyAfterInsert records the id that SQLite assigned. Properties, the CREATE TABLE text, the
 * bind indexes and the read offsets share one column order and must change together.
 */
package com.ss.android.evvidex.common.entity;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "welcome_img_timing" (entity WelcomeImgTimingEntity).
 */
public class WelcomeImgTimingEntityDao extends AbstractDao<WelcomeImgTimingEntity, Long> {

    /**
     * Repeated as a literal in createTable and dropTable, so a rename must touch all three places.
     */
    public static final String TABLENAME = "welcome_img_timing";

    /**
     * Properties of entity WelcomeImgTimingEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "vid");
        /**
         * long.class marks the times as primitives; with NOT NULL columns they always hold a
         * value, 0 when never set.
         */
        public final static Property StartTime = new Property(2, long.class, "start_time", false, "start_time");
        public final static Property EndTime = new Property(3, long.class, "end_time", false, "end_time");
    }

    public WelcomeImgTimingEntityDao(DaoConfig config) {
        super(config);
    }

    public WelcomeImgTimingEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"welcome_img_timing\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"vid\" TEXT," + // 1: vid
                "\"start_time\" INTEGER NOT NULL," + // 2: start_time
                "\"end_time\" INTEGER NOT NULL);"); // 3: end_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"welcome_img_timing\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WelcomeImgTimingEntity entity) {
        // Statements are reused, so clearing first makes a skipped id or vid go in as NULL instead
        // of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String vid = entity.vid;
        if (vid != null) {
            stmt.bindString(2, vid);
        }
        // The times are bound with no null check; start_time sits at cursor position 2 but bind
        // index 3.
        stmt.bindLong(3, entity.start_time);
        stmt.bindLong(4, entity.end_time);
    }

    /**
     * Binds the same way as the overload above, for a raw Android statement; the two must stay in
     * step.
     */
    @Override
    protected final void bindValues(android.database.sqlite.SQLiteStatement stmt, WelcomeImgTimingEntity entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String vid = entity.vid;
        if (vid != null) {
            stmt.bindString(2, vid);
        }
        stmt.bindLong(3, entity.start_time);
        stmt.bindLong(4, entity.end_time);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which start at offset in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WelcomeImgTimingEntity readEntity(Cursor cursor, int offset) {
        WelcomeImgTimingEntity entity = new WelcomeImgTimingEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WelcomeImgTimingEntity entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.vid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // Read directly with no isNull test because the schema never lets these columns hold NULL.
        entity.start_time = cursor.getLong(offset + 2);
        entity.end_time = cursor.getLong(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(WelcomeImgTimingEntity entity, long rowId) {
        // For example, an insert that returns rowId 3 sets entity.id to 3, so a later update or
        // delete finds that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(WelcomeImgTimingEntity entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(WelcomeImgTimingEntity entity) {
        // False for an entity that has not been inserted yet; the entity itself must not be null.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
