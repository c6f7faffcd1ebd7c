/*
 * Stores WelcomeImgEntity objects in the welcome_img table through greenDAO. bindValues writes the
 * six fields into a statement in column order, and readEntity fills an entity from a cursor row.
 * updateKeyAfterInsert copies the row id that SQLite assigns back into the entity. The id column
 * is an autoincrementing integer key, so an entity inserted with a null id gets its key from the
 * database. Every field is a nullable object, so each column is bound only when its field is set
 * and read as null when the column holds NULL.
 */
package com.ss.android.evvidex.common.entity;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "welcome_img" (entity WelcomeImgEntity).
 */
public class WelcomeImgEntityDao extends AbstractDao<WelcomeImgEntity, Long> {

    /**
     * Repeated as a literal in createTable and dropTable, so a rename must touch all three places.
     */
    public static final String TABLENAME = "welcome_img";

    /**
     * Properties of entity WelcomeImgEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "vid");
        /**
         * The arguments are ordinal, Java type, field name, key flag and column name; ordinal 2
         * here matches cursor position 2 in readEntity and bind index 3 in bindValues.
         */
        public final static Property ImageUrl = new Property(2, String.class, "image_url", false, "image_url");
        public final static Property EvvidexUrl = new Property(3, String.class, "evvidex_url", false, "evvidex_url");
        public final static Property Title = new Property(4, String.class, "title", false, "title");
        public final static Property AuthorName = new Property(5, String.class, "author_name", false, "author_name");
    }

    public WelcomeImgEntityDao(DaoConfig config) {
        super(config);
    }

    public WelcomeImgEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from handing a deleted row's id to a later insert, so an id
        // seen once never points at a different image.
        db.execSQL("CREATE TABLE " + constraint + "\"welcome_img\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"vid\" TEXT," + // 1: vid
                "\"image_url\" TEXT," + // 2: image_url
                "\"evvidex_url\" TEXT," + // 3: evvidex_url
                "\"title\" TEXT," + // 4: title
                "\"author_name\" TEXT);"); // 5: author_name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"welcome_img\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WelcomeImgEntity entity) {
        // Statements are reused, so clearing first makes every field skipped below go in as NULL
        // instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            // A null id leaves index 1 as NULL so SQLite chooses the next id; a set id is stored
            // exactly as given.
            stmt.bindLong(1, id);
        }

        String vid = entity.vid;
        if (vid != null) {
            stmt.bindString(2, vid);
        }

        String image_url = entity.image_url;
        if (image_url != null) {
            stmt.bindString(3, image_url);
        }

        String evvidex_url = entity.evvidex_url;
        if (evvidex_url != null) {
            stmt.bindString(4, evvidex_url);
        }

        String title = entity.title;
        if (title != null) {
            stmt.bindString(5, title);
        }

        String author_name = entity.author_name;
        if (author_name != null) {
            stmt.bindString(6, author_name);
        }
    }

    /**
     * Binds the same way as the overload above, for a raw Android statement; the two must stay in
     * step.
     */
    @Override
    protected final void bindValues(android.database.sqlite.SQLiteStatement stmt, WelcomeImgEntity entity) {
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String vid = entity.vid;
        if (vid != null) {
            stmt.bindString(2, vid);
        }

        String image_url = entity.image_url;
        if (image_url != null) {
            stmt.bindString(3, image_url);
        }

        String evvidex_url = entity.evvidex_url;
        if (evvidex_url != null) {
            stmt.bindString(4, evvidex_url);
        }

        String title = entity.title;
        if (title != null) {
            stmt.bindString(5, title);
        }

        String author_name = entity.author_name;
        if (author_name != null) {
            stmt.bindString(6, author_name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which start at offset in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WelcomeImgEntity readEntity(Cursor cursor, int offset) {
        WelcomeImgEntity entity = new WelcomeImgEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WelcomeImgEntity entity, int offset) {
        // Bind indexes start at 1 and cursor positions at 0, so author_name is bound at index 6
        // but read at offset + 5; every column is null-checked because any of them may hold NULL.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.vid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.image_url = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.evvidex_url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.title = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.author_name = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }

    @Override
    protected final Long updateKeyAfterInsert(WelcomeImgEntity entity, long rowId) {
        // For example, an insert that returns rowId 7 sets entity.id to 7, so a later update or
        // delete on this object finds the same row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(WelcomeImgEntity entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(WelcomeImgEntity entity) {
        // False for a new entity until an insert fills in its id.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
