/*
 * Implements the app's Room database at schema version 72. On a fresh file it creates twelve
 * tables with their indices and foreign keys. After migrations it checks that every table has the
 * expected shape, and it hands out twelve lazily built DAOs. createOpenHelper wires a
 * RoomOpenHelper delegate into the platform open helper, which drives createAllTables,
 * validateMigration and onOpen while the file is opened. onOpen stores the connection and turns on
 * foreign key enforcement, so the cascades declared in the schema take effect. The invalidation
 * tracker watches the same twelve tables, and clearAllTables empties them all in one transaction
 * before compacting the file.
 */
package cn.lorriren.repository.persistent;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete AppDatabase that fills in the abstract DAO getters and database hooks; every DAO it
 * builds receives this instance, so DAO queries share its open helper, connection and
 * transactions.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO instances, each built at most once by its getter; volatile so a thread that takes
   * the unlocked fast path in a getter sees either null or a fully constructed object, never a
   * half-built one.
   */
  private volatile AssetDao _assetDao;

  private volatile FileAssetDao _fileAssetDao;

  private volatile AlbumDao _albumDao;

  private volatile FaceDao _faceDao;

  private volatile CvRecordDao _cvRecordDao;

  private volatile TagAssetDao _tagAssetDao;

  private volatile ClusterDao _clusterDao;

  private volatile TagDao _tagDao;

  private volatile PeopleDao _peopleDao;

  private volatile FaceClusterRelationDao _faceClusterRelationDao;

  private volatile LocationDao _locationDao;

  private volatile MomentDao _momentDao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room opens the file with; the returned helper owns the
   * schema callbacks defined below.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 72 passed to the delegate is the schema version; RoomOpenHelper compares it with the
    // file's stored version to decide between create, migrate or plain open, and checks the
    // identity hash strings given after the delegate against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(72) {
      // Runs only on a brand-new file: it lays down every entity table and index, then records the
      // schema's identity hash so later opens can tell whether the file matches this schema.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The backticks on every name are needed because some columns, such as `delete` here and
        // `left`/`right` in DbFace, are SQL keywords; uid is the text primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbAsset` (`enableSync` INTEGER NOT NULL, `delete` INTEGER NOT NULL, `uid` TEXT NOT NULL, `type` INTEGER NOT NULL, `mime` TEXT, `taken` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `res_uid` TEXT, `res_size` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `locationId` TEXT, `similarId` INTEGER NOT NULL, `faceScore` REAL NOT NULL, `qualityScore` REAL NOT NULL, `sharpnessScore` REAL NOT NULL, `totalScore` REAL NOT NULL, `isPorn` INTEGER NOT NULL, `hasBigBrother` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        // Non-unique index on taken; its name and column must match the Index that
        // validateMigration expects for DbAsset, or a migrated file will be rejected.
        _db.execSQL("CREATE  INDEX `index_DbAsset_taken` ON `DbAsset` (`taken`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFileAssetMap` (`filePath` TEXT NOT NULL, `assetUid` TEXT, PRIMARY KEY(`filePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbAlbum` (`uid` TEXT NOT NULL, `name` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFace` (`faceId` INTEGER NOT NULL, `asset_id` TEXT, `videoFrame` INTEGER NOT NULL, `yaw` REAL NOT NULL, `pitch` REAL NOT NULL, `roll` REAL NOT NULL, `data` BLOB, `left` REAL, `right` REAL, `top` REAL, `bottom` REAL, PRIMARY KEY(`faceId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbCvRecord` (`assetId` TEXT NOT NULL, `isBitmapDecodeNull` INTEGER NOT NULL, `isRecognize` INTEGER NOT NULL, `isPorn` INTEGER NOT NULL, `isSimilarity` INTEGER NOT NULL, PRIMARY KEY(`assetId`))");
        // Composite key: one row per (tag_id, asset_id) pair, so a duplicate link is refused by
        // the primary key; DbTag is created further down, which SQLite accepts because foreign
        // keys are only checked when rows change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbTagAsset` (`tag_id` INTEGER NOT NULL, `asset_id` TEXT NOT NULL, PRIMARY KEY(`tag_id`, `asset_id`), FOREIGN KEY(`tag_id`) REFERENCES `DbTag`(`tag_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_DbTagAsset_tag_id` ON `DbTagAsset` (`tag_id`)");
        // Deleting a person deletes its clusters, but ON UPDATE NO ACTION means changing a
        // DbPeople id that clusters still point to fails once foreign keys are on; for example,
        // deleting tag 5 cascades to people with tag_id 5, then their clusters, then those
        // clusters' DbFaceCluster rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbCluster` (`id` INTEGER NOT NULL, `people_id` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`people_id`) REFERENCES `DbPeople`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_DbCluster_people_id` ON `DbCluster` (`people_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbTag` (`tag_id` INTEGER NOT NULL, `name` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`tag_id`))");
        // Each person row hangs off a DbTag row; renumbering a tag_id cascades into people, and
        // deleting the tag removes them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbPeople` (`id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, `name` TEXT, `face_id` INTEGER NOT NULL, `count` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`tag_id`) REFERENCES `DbTag`(`tag_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_DbPeople_tag_id` ON `DbPeople` (`tag_id`)");
        // Face-to-cluster links keyed by the pair; only clusterId carries a foreign key, so faceId
        // values are not checked against DbFace.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFaceCluster` (`faceId` INTEGER NOT NULL, `clusterId` INTEGER NOT NULL, PRIMARY KEY(`faceId`, `clusterId`), FOREIGN KEY(`clusterId`) REFERENCES `DbCluster`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbLocation` (`id` TEXT NOT NULL, `country` TEXT, `province` TEXT, `city` TEXT, `district` TEXT, `street` TEXT, `business` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbMoment` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `title` TEXT, `assets` TEXT, `priority` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `lastedContentTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's bookkeeping table; it is created here with the entity tables so the identity hash
        // is written in the same creation step.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single fixed row, so re-running table creation overwrites the
        // stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1afc8c9cdea5e7fa90c7aae2176aa120\")");
      }

      // Drops every entity table by name; room_master_table is not touched here, and
      // createAllTables rewrites its row when the tables are built again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `DbAsset`");
        _db.execSQL("DROP TABLE IF EXISTS `DbFileAssetMap`");
        _db.execSQL("DROP TABLE IF EXISTS `DbAlbum`");
        _db.execSQL("DROP TABLE IF EXISTS `DbFace`");
        _db.execSQL("DROP TABLE IF EXISTS `DbCvRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `DbTagAsset`");
        _db.execSQL("DROP TABLE IF EXISTS `DbCluster`");
        _db.execSQL("DROP TABLE IF EXISTS `DbTag`");
        _db.execSQL("DROP TABLE IF EXISTS `DbPeople`");
        _db.execSQL("DROP TABLE IF EXISTS `DbFaceCluster`");
        _db.execSQL("DROP TABLE IF EXISTS `DbLocation`");
        _db.execSQL("DROP TABLE IF EXISTS `DbMoment`");
      }

      // Forwards creation to any RoomDatabase.Callback listeners registered with the builder,
      // after the tables exist.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks stays null when no callbacks were registered, so the loop is skipped rather
        // than iterating an empty list.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Called on every open, including right after creation or migration, before the database is
      // handed to DAOs.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the live connection on the RoomDatabase so its transaction and query methods act
        // on this file.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection so that writes to the watched
        // tables can later be reported to observers.
        internalInitInvalidationTracker(_db);
        // User onOpen callbacks run last, so they see a connection with foreign keys and tracking
        // already in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration runs, rebuilds the expected description of each table and compares it
      // with what the file actually contains; the first mismatch aborts opening with an
      // IllegalStateException that prints both versions.
      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column is (name, SQL type, notNull, primary key position); position 0 means not
        // part of the key, so uid with 1 is the sole key column, and mime with notNull false is
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsDbAsset = new HashMap<String, TableInfo.Column>(21);
        _columnsDbAsset.put("enableSync", new TableInfo.Column("enableSync", "INTEGER", true, 0));
        _columnsDbAsset.put("delete", new TableInfo.Column("delete", "INTEGER", true, 0));
        _columnsDbAsset.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsDbAsset.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsDbAsset.put("mime", new TableInfo.Column("mime", "TEXT", false, 0));
        _columnsDbAsset.put("taken", new TableInfo.Column("taken", "INTEGER", true, 0));
        _columnsDbAsset.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0));
        _columnsDbAsset.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsDbAsset.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsDbAsset.put("res_uid", new TableInfo.Column("res_uid", "TEXT", false, 0));
        _columnsDbAsset.put("res_size", new TableInfo.Column("res_size", "INTEGER", true, 0));
        _columnsDbAsset.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsDbAsset.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsDbAsset.put("locationId", new TableInfo.Column("locationId", "TEXT", false, 0));
        _columnsDbAsset.put("similarId", new TableInfo.Column("similarId", "INTEGER", true, 0));
        _columnsDbAsset.put("faceScore", new TableInfo.Column("faceScore", "REAL", true, 0));
        _columnsDbAsset.put("qualityScore", new TableInfo.Column("qualityScore", "REAL", true, 0));
        _columnsDbAsset.put("sharpnessScore", new TableInfo.Column("sharpnessScore", "REAL", true, 0));
        _columnsDbAsset.put("totalScore", new TableInfo.Column("totalScore", "REAL", true, 0));
        _columnsDbAsset.put("isPorn", new TableInfo.Column("isPorn", "INTEGER", true, 0));
        _columnsDbAsset.put("hasBigBrother", new TableInfo.Column("hasBigBrother", "INTEGER", true, 0));
        // An empty foreign key set still takes part in the comparison, so a migration that adds a
        // foreign key to DbAsset would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbAsset = new HashSet<TableInfo.Index>(1);
        // The Index arguments are (name, unique, columns); false matches the plain CREATE INDEX
        // used in createAllTables.
        _indicesDbAsset.add(new TableInfo.Index("index_DbAsset_taken", false, Arrays.asList("taken")));
        final TableInfo _infoDbAsset = new TableInfo("DbAsset", _columnsDbAsset, _foreignKeysDbAsset, _indicesDbAsset);
        // TableInfo.read inspects the live file's schema for this table; equals compares columns,
        // foreign keys and indices.
        final TableInfo _existingDbAsset = TableInfo.read(_db, "DbAsset");
        if (! _infoDbAsset.equals(_existingDbAsset)) {
          throw new IllegalStateException("Migration didn't properly handle DbAsset(cn.lorriren.repository.persistent.DbAsset).\n"
                  + " Expected:\n" + _infoDbAsset + "\n"
                  + " Found:\n" + _existingDbAsset);
        }
        final HashMap<String, TableInfo.Column> _columnsDbFileAssetMap = new HashMap<String, TableInfo.Column>(2);
        // filePath is the single text key; assetUid may be null, matching its column declared
        // without NOT NULL.
        _columnsDbFileAssetMap.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1));
        _columnsDbFileAssetMap.put("assetUid", new TableInfo.Column("assetUid", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbFileAssetMap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbFileAssetMap = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbFileAssetMap = new TableInfo("DbFileAssetMap", _columnsDbFileAssetMap, _foreignKeysDbFileAssetMap, _indicesDbFileAssetMap);
        final TableInfo _existingDbFileAssetMap = TableInfo.read(_db, "DbFileAssetMap");
        if (! _infoDbFileAssetMap.equals(_existingDbFileAssetMap)) {
          throw new IllegalStateException("Migration didn't properly handle DbFileAssetMap(cn.lorriren.repository.persistent.DbFileAssetMap).\n"
                  + " Expected:\n" + _infoDbFileAssetMap + "\n"
                  + " Found:\n" + _existingDbFileAssetMap);
        }
        final HashMap<String, TableInfo.Column> _columnsDbAlbum = new HashMap<String, TableInfo.Column>(3);
        _columnsDbAlbum.put("uid", new TableInfo.Column("uid", "TEXT", true, 1));
        _columnsDbAlbum.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDbAlbum.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbAlbum = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbAlbum = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbAlbum = new TableInfo("DbAlbum", _columnsDbAlbum, _foreignKeysDbAlbum, _indicesDbAlbum);
        final TableInfo _existingDbAlbum = TableInfo.read(_db, "DbAlbum");
        if (! _infoDbAlbum.equals(_existingDbAlbum)) {
          throw new IllegalStateException("Migration didn't properly handle DbAlbum(cn.lorriren.repository.persistent.DbAlbum).\n"
                  + " Expected:\n" + _infoDbAlbum + "\n"
                  + " Found:\n" + _existingDbAlbum);
        }
        // DbFace keeps its numeric faceId as key; the yaw, pitch and roll angles are required,
        // while the box edges below may be null.
        final HashMap<String, TableInfo.Column> _columnsDbFace = new HashMap<String, TableInfo.Column>(11);
        _columnsDbFace.put("faceId", new TableInfo.Column("faceId", "INTEGER", true, 1));
        _columnsDbFace.put("asset_id", new TableInfo.Column("asset_id", "TEXT", false, 0));
        _columnsDbFace.put("videoFrame", new TableInfo.Column("videoFrame", "INTEGER", true, 0));
        _columnsDbFace.put("yaw", new TableInfo.Column("yaw", "REAL", true, 0));
        _columnsDbFace.put("pitch", new TableInfo.Column("pitch", "REAL", true, 0));
        _columnsDbFace.put("roll", new TableInfo.Column("roll", "REAL", true, 0));
        // data is a nullable BLOB; left, right, top and bottom are nullable REAL, so a row can
        // exist without a box.
        _columnsDbFace.put("data", new TableInfo.Column("data", "BLOB", false, 0));
        _columnsDbFace.put("left", new TableInfo.Column("left", "REAL", false, 0));
        _columnsDbFace.put("right", new TableInfo.Column("right", "REAL", false, 0));
        _columnsDbFace.put("top", new TableInfo.Column("top", "REAL", false, 0));
        _columnsDbFace.put("bottom", new TableInfo.Column("bottom", "REAL", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbFace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbFace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbFace = new TableInfo("DbFace", _columnsDbFace, _foreignKeysDbFace, _indicesDbFace);
        final TableInfo _existingDbFace = TableInfo.read(_db, "DbFace");
        if (! _infoDbFace.equals(_existingDbFace)) {
          throw new IllegalStateException("Migration didn't properly handle DbFace(cn.lorriren.repository.persistent.DbFace).\n"
                  + " Expected:\n" + _infoDbFace + "\n"
                  + " Found:\n" + _existingDbFace);
        }
        final HashMap<String, TableInfo.Column> _columnsDbCvRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsDbCvRecord.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1));
        _columnsDbCvRecord.put("isBitmapDecodeNull", new TableInfo.Column("isBitmapDecodeNull", "INTEGER", true, 0));
        _columnsDbCvRecord.put("isRecognize", new TableInfo.Column("isRecognize", "INTEGER", true, 0));
        _columnsDbCvRecord.put("isPorn", new TableInfo.Column("isPorn", "INTEGER", true, 0));
        _columnsDbCvRecord.put("isSimilarity", new TableInfo.Column("isSimilarity", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbCvRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbCvRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbCvRecord = new TableInfo("DbCvRecord", _columnsDbCvRecord, _foreignKeysDbCvRecord, _indicesDbCvRecord);
        final TableInfo _existingDbCvRecord = TableInfo.read(_db, "DbCvRecord");
        if (! _infoDbCvRecord.equals(_existingDbCvRecord)) {
          throw new IllegalStateException("Migration didn't properly handle DbCvRecord(cn.lorriren.repository.persistent.DbCvRecord).\n"
                  + " Expected:\n" + _infoDbCvRecord + "\n"
                  + " Found:\n" + _existingDbCvRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsDbTagAsset = new HashMap<String, TableInfo.Column>(2);
        // Key positions 1 and 2 encode the column order of the composite primary key (tag_id,
        // asset_id); swapping them would no longer match the created table.
        _columnsDbTagAsset.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 1));
        _columnsDbTagAsset.put("asset_id", new TableInfo.Column("asset_id", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbTagAsset = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments run (referenced table, onDelete, onUpdate, local columns,
        // referenced columns), so here both actions are CASCADE from tag_id to DbTag.tag_id.
        _foreignKeysDbTagAsset.add(new TableInfo.ForeignKey("DbTag", "CASCADE", "CASCADE", Arrays.asList("tag_id"), Arrays.asList("tag_id")));
        final HashSet<TableInfo.Index> _indicesDbTagAsset = new HashSet<TableInfo.Index>(1);
        _indicesDbTagAsset.add(new TableInfo.Index("index_DbTagAsset_tag_id", false, Arrays.asList("tag_id")));
        final TableInfo _infoDbTagAsset = new TableInfo("DbTagAsset", _columnsDbTagAsset, _foreignKeysDbTagAsset, _indicesDbTagAsset);
        final TableInfo _existingDbTagAsset = TableInfo.read(_db, "DbTagAsset");
        if (! _infoDbTagAsset.equals(_existingDbTagAsset)) {
          throw new IllegalStateException("Migration didn't properly handle DbTagAsset(cn.lorriren.repository.persistent.DbTagAsset).\n"
                  + " Expected:\n" + _infoDbTagAsset + "\n"
                  + " Found:\n" + _existingDbTagAsset);
        }
        final HashMap<String, TableInfo.Column> _columnsDbCluster = new HashMap<String, TableInfo.Column>(2);
        _columnsDbCluster.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDbCluster.put("people_id", new TableInfo.Column("people_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbCluster = new HashSet<TableInfo.ForeignKey>(1);
        // onDelete comes before onUpdate, so "CASCADE", "NO ACTION" matches ON UPDATE NO ACTION ON
        // DELETE CASCADE in the create statement.
        _foreignKeysDbCluster.add(new TableInfo.ForeignKey("DbPeople", "CASCADE", "NO ACTION", Arrays.asList("people_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDbCluster = new HashSet<TableInfo.Index>(1);
        _indicesDbCluster.add(new TableInfo.Index("index_DbCluster_people_id", false, Arrays.asList("people_id")));
        final TableInfo _infoDbCluster = new TableInfo("DbCluster", _columnsDbCluster, _foreignKeysDbCluster, _indicesDbCluster);
        final TableInfo _existingDbCluster = TableInfo.read(_db, "DbCluster");
        if (! _infoDbCluster.equals(_existingDbCluster)) {
          throw new IllegalStateException("Migration didn't properly handle DbCluster(cn.lorriren.repository.persistent.DbCluster).\n"
                  + " Expected:\n" + _infoDbCluster + "\n"
                  + " Found:\n" + _existingDbCluster);
        }
        final HashMap<String, TableInfo.Column> _columnsDbTag = new HashMap<String, TableInfo.Column>(3);
        _columnsDbTag.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 1));
        _columnsDbTag.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDbTag.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbTag = new TableInfo("DbTag", _columnsDbTag, _foreignKeysDbTag, _indicesDbTag);
        final TableInfo _existingDbTag = TableInfo.read(_db, "DbTag");
        if (! _infoDbTag.equals(_existingDbTag)) {
          throw new IllegalStateException("Migration didn't properly handle DbTag(cn.lorriren.repository.persistent.DbTag).\n"
                  + " Expected:\n" + _infoDbTag + "\n"
                  + " Found:\n" + _existingDbTag);
        }
        final HashMap<String, TableInfo.Column> _columnsDbPeople = new HashMap<String, TableInfo.Column>(6);
        _columnsDbPeople.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDbPeople.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 0));
        _columnsDbPeople.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDbPeople.put("face_id", new TableInfo.Column("face_id", "INTEGER", true, 0));
        _columnsDbPeople.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsDbPeople.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbPeople = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysDbPeople.add(new TableInfo.ForeignKey("DbTag", "CASCADE", "CASCADE", Arrays.asList("tag_id"), Arrays.asList("tag_id")));
        final HashSet<TableInfo.Index> _indicesDbPeople = new HashSet<TableInfo.Index>(1);
        _indicesDbPeople.add(new TableInfo.Index("index_DbPeople_tag_id", false, Arrays.asList("tag_id")));
        final TableInfo _infoDbPeople = new TableInfo("DbPeople", _columnsDbPeople, _foreignKeysDbPeople, _indicesDbPeople);
        final TableInfo _existingDbPeople = TableInfo.read(_db, "DbPeople");
        if (! _infoDbPeople.equals(_existingDbPeople)) {
          throw new IllegalStateException("Migration didn't properly handle DbPeople(cn.lorriren.repository.persistent.DbPeople).\n"
                  + " Expected:\n" + _infoDbPeople + "\n"
                  + " Found:\n" + _existingDbPeople);
        }
        final HashMap<String, TableInfo.Column> _columnsDbFaceCluster = new HashMap<String, TableInfo.Column>(2);
        _columnsDbFaceCluster.put("faceId", new TableInfo.Column("faceId", "INTEGER", true, 1));
        _columnsDbFaceCluster.put("clusterId", new TableInfo.Column("clusterId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbFaceCluster = new HashSet<TableInfo.ForeignKey>(1);
        // clusterId maps to DbCluster.id with both actions cascading, which ends the delete chain
        // that starts at DbTag.
        _foreignKeysDbFaceCluster.add(new TableInfo.ForeignKey("DbCluster", "CASCADE", "CASCADE", Arrays.asList("clusterId"), Arrays.asList("id")));
        // No index is expected here, so adding one in a migration without changing this check
        // would make validation fail.
        final HashSet<TableInfo.Index> _indicesDbFaceCluster = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbFaceCluster = new TableInfo("DbFaceCluster", _columnsDbFaceCluster, _foreignKeysDbFaceCluster, _indicesDbFaceCluster);
        final TableInfo _existingDbFaceCluster = TableInfo.read(_db, "DbFaceCluster");
        if (! _infoDbFaceCluster.equals(_existingDbFaceCluster)) {
          throw new IllegalStateException("Migration didn't properly handle DbFaceCluster(cn.lorriren.repository.persistent.DbFaceCluster).\n"
                  + " Expected:\n" + _infoDbFaceCluster + "\n"
                  + " Found:\n" + _existingDbFaceCluster);
        }
        final HashMap<String, TableInfo.Column> _columnsDbLocation = new HashMap<String, TableInfo.Column>(7);
        _columnsDbLocation.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDbLocation.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsDbLocation.put("province", new TableInfo.Column("province", "TEXT", false, 0));
        _columnsDbLocation.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsDbLocation.put("district", new TableInfo.Column("district", "TEXT", false, 0));
        _columnsDbLocation.put("street", new TableInfo.Column("street", "TEXT", false, 0));
        _columnsDbLocation.put("business", new TableInfo.Column("business", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbLocation = new TableInfo("DbLocation", _columnsDbLocation, _foreignKeysDbLocation, _indicesDbLocation);
        final TableInfo _existingDbLocation = TableInfo.read(_db, "DbLocation");
        if (! _infoDbLocation.equals(_existingDbLocation)) {
          throw new IllegalStateException("Migration didn't properly handle DbLocation(cn.lorriren.repository.persistent.DbLocation).\n"
                  + " Expected:\n" + _infoDbLocation + "\n"
                  + " Found:\n" + _existingDbLocation);
        }
        // Every time column is a required INTEGER; assets is nullable text.
        final HashMap<String, TableInfo.Column> _columnsDbMoment = new HashMap<String, TableInfo.Column>(8);
        _columnsDbMoment.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDbMoment.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsDbMoment.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsDbMoment.put("assets", new TableInfo.Column("assets", "TEXT", false, 0));
        _columnsDbMoment.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0));
        _columnsDbMoment.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsDbMoment.put("lastedContentTime", new TableInfo.Column("lastedContentTime", "INTEGER", true, 0));
        _columnsDbMoment.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbMoment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbMoment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbMoment = new TableInfo("DbMoment", _columnsDbMoment, _foreignKeysDbMoment, _indicesDbMoment);
        final TableInfo _existingDbMoment = TableInfo.read(_db, "DbMoment");
        if (! _infoDbMoment.equals(_existingDbMoment)) {
          throw new IllegalStateException("Migration didn't properly handle DbMoment(cn.lorriren.repository.persistent.DbMoment).\n"
                  + " Expected:\n" + _infoDbMoment + "\n"
                  + " Found:\n" + _existingDbMoment);
        }
      }
    }, "1afc8c9cdea5e7fa90c7aae2176aa120", "422d0d77b668b7d3c493f22fd317d721");
    // A null configuration.name gives an in-memory database; the callback is the RoomOpenHelper
    // built above, so opening the file runs the create, migrate and validate logic.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder's configuration decides which SQLite helper implementation
    // backs the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Tables named here are the only ones whose changes can be reported to observers; a new entity
   * table must be added to this list as well.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "DbAsset","DbFileAssetMap","DbAlbum","DbFace","DbCvRecord","DbTagAsset","DbCluster","DbTag","DbPeople","DbFaceCluster","DbLocation","DbMoment");
  }

  /**
   * Deletes all rows from every table but keeps the schema, then reclaims file space.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM below block while they
    // touch the disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // API 21 is the cut-off: from there SQLite supports deferring foreign key checks to commit,
    // below it enforcement is switched off instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring the checks lets tables be emptied in any order; violations are only checked at
        // commit, when every table is empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // DbTag is emptied before DbPeople and DbFaceCluster; with foreign keys on, cascades may
      // already remove their rows, and the later DELETEs then find nothing left.
      _db.execSQL("DELETE FROM `DbAsset`");
      _db.execSQL("DELETE FROM `DbFileAssetMap`");
      _db.execSQL("DELETE FROM `DbAlbum`");
      _db.execSQL("DELETE FROM `DbFace`");
      _db.execSQL("DELETE FROM `DbCvRecord`");
      _db.execSQL("DELETE FROM `DbTagAsset`");
      _db.execSQL("DELETE FROM `DbCluster`");
      _db.execSQL("DELETE FROM `DbTag`");
      _db.execSQL("DELETE FROM `DbPeople`");
      _db.execSQL("DELETE FROM `DbFaceCluster`");
      _db.execSQL("DELETE FROM `DbLocation`");
      _db.execSQL("DELETE FROM `DbMoment`");
      // Marks success only after all twelve deletes; if any throws, endTransaction in the finally
      // block rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded, so the transaction begun above is always
      // closed.
      super.endTransaction();
      // Restores enforcement on older devices even when a delete failed, so later writes are
      // checked again.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies write-ahead log pages into the main file; the returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller is still inside an
      // outer transaction; the rows stay deleted, only the space is not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation: the unlocked read serves the common case, and the second null
   * check inside the lock stops two threads that both saw null from each building a DAO.
   */
  @Override
  public AssetDao assetDao() {
    if (_assetDao != null) {
      return _assetDao;
    } else {
      // Locks on the database instance, so all DAO getters share one monitor; creation is cheap,
      // so the shared lock costs little.
      synchronized(this) {
        if(_assetDao == null) {
          // Passes this database so the DAO's queries and transactions run on its open helper.
          _assetDao = new AssetDao_Impl(this);
        }
        return _assetDao;
      }
    }
  }

  /**
   * Same lazy, lock-guarded creation as assetDao; one instance is kept for the life of this
   * database object.
   */
  @Override
  public FileAssetDao fileAssetDao() {
    if (_fileAssetDao != null) {
      return _fileAssetDao;
    } else {
      synchronized(this) {
        if(_fileAssetDao == null) {
          _fileAssetDao = new FileAssetDao_Impl(this);
        }
        return _fileAssetDao;
      }
    }
  }

  @Override
  public AlbumDao albumDao() {
    if (_albumDao != null) {
      return _albumDao;
    } else {
      synchronized(this) {
        if(_albumDao == null) {
          _albumDao = new AlbumDao_Impl(this);
        }
        return _albumDao;
      }
    }
  }

  @Override
  public FaceDao faceDao() {
    if (_faceDao != null) {
      return _faceDao;
    } else {
      synchronized(this) {
        if(_faceDao == null) {
          _faceDao = new FaceDao_Impl(this);
        }
        return _faceDao;
      }
    }
  }

  @Override
  public CvRecordDao cvRecordDao() {
    if (_cvRecordDao != null) {
      return _cvRecordDao;
    } else {
      synchronized(this) {
        if(_cvRecordDao == null) {
          _cvRecordDao = new CvRecordDao_Impl(this);
        }
        return _cvRecordDao;
      }
    }
  }

  @Override
  public TagAssetDao tagAssetDao() {
    if (_tagAssetDao != null) {
      return _tagAssetDao;
    } else {
      synchronized(this) {
        if(_tagAssetDao == null) {
          _tagAssetDao = new TagAssetDao_Impl(this);
        }
        return _tagAssetDao;
      }
    }
  }

  /**
   * Same double-checked pattern; the instance lives in _clusterDao once built.
   */
  @Override
  public ClusterDao clusterDao() {
    if (_clusterDao != null) {
      return _clusterDao;
    } else {
      synchronized(this) {
        if(_clusterDao == null) {
          _clusterDao = new ClusterDao_Impl(this);
        }
        return _clusterDao;
      }
    }
  }

  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }

  /**
   * Same double-checked pattern; the instance lives in _peopleDao once built.
   */
  @Override
  public PeopleDao peopleDao() {
    if (_peopleDao != null) {
      return _peopleDao;
    } else {
      synchronized(this) {
        if(_peopleDao == null) {
          _peopleDao = new PeopleDao_Impl(this);
        }
        return _peopleDao;
      }
    }
  }

  /**
   * Same double-checked pattern; the instance lives in _faceClusterRelationDao once built.
   */
  @Override
  public FaceClusterRelationDao faceClusterRelationDao() {
    if (_faceClusterRelationDao != null) {
      return _faceClusterRelationDao;
    } else {
      synchronized(this) {
        if(_faceClusterRelationDao == null) {
          _faceClusterRelationDao = new FaceClusterRelationDao_Impl(this);
        }
        return _faceClusterRelationDao;
      }
    }
  }

  @Override
  public LocationDao locationDao() {
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }

  /**
   * Same double-checked pattern as the getters above; after the first call, every later call
   * returns the cached _momentDao without locking.
   */
  @Override
  public MomentDao momentDao() {
    if (_momentDao != null) {
      return _momentDao;
    } else {
      synchronized(this) {
        if(_momentDao == null) {
          _momentDao = new MomentDao_Impl(this);
        }
        return _momentDao;
      }
    }
  }
}
