/*
 * Maps VideoUploadEntity objects to rows of the video_upload SQLite table for greenDAO's
 * AbstractDao, which calls these methods during inserts, updates and queries. createTable and
 * dropTable manage the schema. bindValues writes an entity's fields into statement parameters, and
 * both readEntity methods rebuild the fields from a cursor row. The Properties ordinals, the
 * CREATE TABLE column list, the 1-based parameter indexes in bindValues and the 0-based cursor
 * offsets in readEntity all follow one column order, so adding or moving a column means changing
 * all four together. After an insert, updateKeyAfterInsert copies the generated row id back into
 * the entity.
 */
package com.ss.android.evvidex.common.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 DAO for table "video_upload".
*/
public class VideoUploadEntityDao extends AbstractDao<VideoUploadEntity, Long> {

    /**
     * Table name that also appears in the quoted SQL of createTable and dropTable; all three must
     * stay identical.
     */
    public static final String TABLENAME = "video_upload";

    /**
     * Properties of entity VideoUploadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property records its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the cursor offset read in readEntity and is one less than the
         * parameter index used in bindValues. Only Id has the primary-key flag set.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "vid");
        public final static Property VideoType = new Property(2, String.class, "videoType", false, "video_type");
        /**
         * Properties with primitive types (int, boolean) correspond to the NOT NULL columns in
         * createTable, because bindValues always binds them and readEntity never checks them for
         * null.
         */
        public final static Property PhotoCount = new Property(3, int.class, "photoCount", false, "photo_count");
        public final static Property MusicId = new Property(4, String.class, "musicId", false, "music_id");
        public final static Property MusicName = new Property(5, String.class, "musicName", false, "music_name");
        public final static Property TemplateName = new Property(6, String.class, "templateName", false, "template_name");
        public final static Property IsSaveToLocal = new Property(7, boolean.class, "isSaveToLocal", false, "is_save_to_local");
        public final static Property EnterFrom = new Property(8, String.class, "enterFrom", false, "enter_from");
        public final static Property IsAuthorize = new Property(9, boolean.class, "isAuthorize", false, "is_authorize");
        /**
         * Unlike the other columns, this one keeps the camelCase name effectId, so raw SQL must
         * use that exact spelling.
         */
        public final static Property EffectId = new Property(10, String.class, "effectId", false, "effectId");
        public final static Property ImageIdString = new Property(11, String.class, "imageIdString", false, "image_id_string");
        public final static Property IsSelf = new Property(12, boolean.class, "isSelf", false, "is_self");
        public final static Property Title = new Property(13, String.class, "title", false, "title");
        /**
         * Field and column names diverge here and in the next three properties: tagJsonStr is
         * stored in tag, categoryJsonStr in category, eventJsonStr in event and eventIdJsonStr in
         * event_ids. Raw SQL needs the column names, not the field names.
         */
        public final static Property TagJsonStr = new Property(14, String.class, "tagJsonStr", false, "tag");
        public final static Property CategoryJsonStr = new Property(15, String.class, "categoryJsonStr", false, "category");
        public final static Property EventJsonStr = new Property(16, String.class, "eventJsonStr", false, "event");
        public final static Property EventIdJsonStr = new Property(17, String.class, "eventIdJsonStr", false, "event_ids");
        public final static Property UserId = new Property(18, String.class, "userId", false, "user_id");
        public final static Property FilePath = new Property(19, String.class, "filePath", false, "file_path");
        public final static Property CoverPath = new Property(20, String.class, "coverPath", false, "cover_path");
        public final static Property UploadStatus = new Property(21, int.class, "uploadStatus", false, "upload_status");
        public final static Property VideoInfo = new Property(22, String.class, "videoInfo", false, "video_info");
        /**
         * Both timestamps use Long rather than long, so a missing value is stored as NULL and read
         * back as null.
         */
        public final static Property CreateTime = new Property(23, Long.class, "createTime", false, "create_time");
        public final static Property UpdateTime = new Property(24, Long.class, "updateTime", false, "update_time");
    }


    /**
     * Builds the DAO from its table configuration alone, without a session.
     */
    public VideoUploadEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the DaoSession on to AbstractDao along with the table configuration.
     */
    public VideoUploadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The id column is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a NULL id
        // gets a new id above any used before. Columns backed by primitive fields carry NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"video_upload\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"vid\" TEXT," + // 1: vid
                "\"video_type\" TEXT," + // 2: videoType
                "\"photo_count\" INTEGER NOT NULL ," + // 3: photoCount
                "\"music_id\" TEXT," + // 4: musicId
                "\"music_name\" TEXT," + // 5: musicName
                "\"template_name\" TEXT," + // 6: templateName
                "\"is_save_to_local\" INTEGER NOT NULL ," + // 7: isSaveToLocal
                "\"enter_from\" TEXT," + // 8: enterFrom
                "\"is_authorize\" INTEGER NOT NULL ," + // 9: isAuthorize
                "\"effectId\" TEXT," + // 10: effectId
                "\"image_id_string\" TEXT," + // 11: imageIdString
                "\"is_self\" INTEGER NOT NULL ," + // 12: isSelf
                "\"title\" TEXT," + // 13: title
                "\"tag\" TEXT," + // 14: tagJsonStr
                "\"category\" TEXT," + // 15: categoryJsonStr
                "\"event\" TEXT," + // 16: eventJsonStr
                "\"event_ids\" TEXT," + // 17: eventIdJsonStr
                "\"user_id\" TEXT," + // 18: userId
                "\"file_path\" TEXT," + // 19: filePath
                "\"cover_path\" TEXT," + // 20: coverPath
                "\"upload_status\" INTEGER NOT NULL ," + // 21: uploadStatus
                "\"video_info\" TEXT," + // 22: videoInfo
                "\"create_time\" INTEGER," + // 23: createTime
                "\"update_time\" INTEGER);"); // 24: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; with true
        // the statement becomes a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"video_upload\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoUploadEntity entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Without clearing first, a skipped slot would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, hence NULL, which lets the autoincrement column
        // assign the id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }
 
        String videoType = entity.getVideoType();
        if (videoType != null) {
            stmt.bindString(3, videoType);
        }
        // The parameter index is the property ordinal plus one: photoCount has ordinal 3 and binds
        // to parameter 4. Primitive fields are bound unconditionally.
        stmt.bindLong(4, entity.getPhotoCount());
 
        String musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindString(5, musicId);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(6, musicName);
        }
 
        String templateName = entity.getTemplateName();
        if (templateName != null) {
            stmt.bindString(7, templateName);
        }
        // Booleans are stored as integers: true binds 1 and false binds 0, matching readEntity's
        // getShort(...) != 0 test.
        stmt.bindLong(8, entity.getIsSaveToLocal() ? 1L: 0L);
 
        String enterFrom = entity.getEnterFrom();
        if (enterFrom != null) {
            stmt.bindString(9, enterFrom);
        }
        stmt.bindLong(10, entity.getIsAuthorize() ? 1L: 0L);
 
        String effectId = entity.getEffectId();
        if (effectId != null) {
            stmt.bindString(11, effectId);
        }
 
        String imageIdString = entity.getImageIdString();
        if (imageIdString != null) {
            stmt.bindString(12, imageIdString);
        }
        stmt.bindLong(13, entity.getIsSelf() ? 1L: 0L);
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String tagJsonStr = entity.getTagJsonStr();
        if (tagJsonStr != null) {
            stmt.bindString(15, tagJsonStr);
        }
 
        String categoryJsonStr = entity.getCategoryJsonStr();
        if (categoryJsonStr != null) {
            stmt.bindString(16, categoryJsonStr);
        }
 
        String eventJsonStr = entity.getEventJsonStr();
        if (eventJsonStr != null) {
            stmt.bindString(17, eventJsonStr);
        }
 
        String eventIdJsonStr = entity.getEventIdJsonStr();
        if (eventIdJsonStr != null) {
            stmt.bindString(18, eventIdJsonStr);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(19, userId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(20, filePath);
        }
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(21, coverPath);
        }
        // uploadStatus is an int and is always bound, so its NOT NULL column is never left empty.
        stmt.bindLong(22, entity.getUploadStatus());
 
        String videoInfo = entity.getVideoInfo();
        if (videoInfo != null) {
            stmt.bindString(23, videoInfo);
        }
 
        // A null timestamp is skipped, leaving NULL in create_time; readEntity turns that back
        // into null.
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(24, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(25, updateTime);
        }
    }

    /**
     * Uses the same mapping as the DatabaseStatement overload, for the Android SQLiteStatement
     * type. The two bodies must be changed together, or rows written through the two statement
     * types will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoUploadEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }
 
        String videoType = entity.getVideoType();
        if (videoType != null) {
            stmt.bindString(3, videoType);
        }
        stmt.bindLong(4, entity.getPhotoCount());
 
        String musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindString(5, musicId);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(6, musicName);
        }
 
        String templateName = entity.getTemplateName();
        if (templateName != null) {
            stmt.bindString(7, templateName);
        }
        stmt.bindLong(8, entity.getIsSaveToLocal() ? 1L: 0L);
 
        String enterFrom = entity.getEnterFrom();
        if (enterFrom != null) {
            stmt.bindString(9, enterFrom);
        }
        stmt.bindLong(10, entity.getIsAuthorize() ? 1L: 0L);
 
        String effectId = entity.getEffectId();
        if (effectId != null) {
            stmt.bindString(11, effectId);
        }
 
        String imageIdString = entity.getImageIdString();
        if (imageIdString != null) {
            stmt.bindString(12, imageIdString);
        }
        stmt.bindLong(13, entity.getIsSelf() ? 1L: 0L);
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String tagJsonStr = entity.getTagJsonStr();
        if (tagJsonStr != null) {
            stmt.bindString(15, tagJsonStr);
        }
 
        String categoryJsonStr = entity.getCategoryJsonStr();
        if (categoryJsonStr != null) {
            stmt.bindString(16, categoryJsonStr);
        }
 
        String eventJsonStr = entity.getEventJsonStr();
        if (eventJsonStr != null) {
            stmt.bindString(17, eventJsonStr);
        }
 
        String eventIdJsonStr = entity.getEventIdJsonStr();
        if (eventIdJsonStr != null) {
            stmt.bindString(18, eventIdJsonStr);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(19, userId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(20, filePath);
        }
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(21, coverPath);
        }
        stmt.bindLong(22, entity.getUploadStatus());
 
        String videoInfo = entity.getVideoInfo();
        if (videoInfo != null) {
            stmt.bindString(23, videoInfo);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(24, createTime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(25, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column, which can be nonzero when a
        // query returns other columns first. The key is read from offset + 0, and SQL NULL yields
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoUploadEntity readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + 0 through offset + 24 in Properties order and passed to the
        // constructor in that order. Nullable columns go through isNull, so SQL NULL becomes Java
        // null. Primitive columns are read directly: a stored 3 in photo_count gives photoCount 3.
        VideoUploadEntity entity = new VideoUploadEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // videoType
            cursor.getInt(offset + 3), // photoCount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // musicName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // templateName
            cursor.getShort(offset + 7) != 0, // isSaveToLocal
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // enterFrom
            cursor.getShort(offset + 9) != 0, // isAuthorize
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // effectId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // imageIdString
            cursor.getShort(offset + 12) != 0, // isSelf
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // title
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // tagJsonStr
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // categoryJsonStr
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // eventJsonStr
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // eventIdJsonStr
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // filePath
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // coverPath
            cursor.getInt(offset + 21), // uploadStatus
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // videoInfo
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // createTime
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoUploadEntity entity, int offset) {
        // Refills an existing entity in place, using the same column-to-field mapping as the
        // constructor form. Every field is overwritten, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVideoType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotoCount(cursor.getInt(offset + 3));
        entity.setMusicId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTemplateName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // A stored 1 reads as true and 0 as false; any other nonzero value also counts as true.
        entity.setIsSaveToLocal(cursor.getShort(offset + 7) != 0);
        entity.setEnterFrom(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsAuthorize(cursor.getShort(offset + 9) != 0);
        entity.setEffectId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImageIdString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsSelf(cursor.getShort(offset + 12) != 0);
        entity.setTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTagJsonStr(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCategoryJsonStr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setEventJsonStr(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEventIdJsonStr(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUserId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFilePath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCoverPath(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUploadStatus(cursor.getInt(offset + 21));
        entity.setVideoInfo(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCreateTime(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setUpdateTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(VideoUploadEntity entity, long rowId) {
        // rowId is the id SQLite generated for the insert. Writing it into the entity means that
        // an entity inserted with a null id then reports that id: if the insert produced row 42,
        // getId() returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoUploadEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(VideoUploadEntity entity) {
        // Unlike getKey, this expects a non-null entity. It returns false for an entity whose id
        // has not been set, such as one not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that rows of this table may be updated, not only
        // inserted and deleted.
        return true;
    }
    
}
