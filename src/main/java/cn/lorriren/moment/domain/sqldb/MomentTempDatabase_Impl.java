/*
 * Implements the database over two tables, MomentAsset and AssetPeople, on top of Room's
 * RoomDatabase base class. createOpenHelper builds an open helper whose delegate creates or drops
 * both tables, runs the registered callbacks on create and open, and checks the live schema
 * against the expected one after a migration. The invalidation tracker watches both tables, so
 * observers hear of changes to either. clearAllTables empties both tables in one transaction, then
 * checkpoints and vacuums the file. Each DAO accessor lazily creates a single shared instance
 * under this object's lock.
 */
package cn.lorriren.moment.domain.sqldb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class MomentTempDatabase_Impl extends MomentTempDatabase {
  /**
   * Volatile so a DAO published inside the synchronized block is seen fully built by threads
   * taking the unlocked fast path.
   */
  private volatile MomentAssetDao _momentAssetDao;

  private volatile AssetPeopleDao _assetPeopleDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 6. RoomOpenHelper compares the first hash string with
    // the one stored in room_master_table when the database is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // assetId is the NOT NULL primary key. The mime, creationTime, city and country columns
        // may be null, while width, height, score, hasMe and every hasTag flag are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MomentAsset` (`assetId` TEXT NOT NULL, `mime` TEXT, `creationTime` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `score` REAL NOT NULL, `city` TEXT, `country` TEXT, `hasMe` INTEGER NOT NULL, `hasTagBaby` INTEGER NOT NULL, `hasTagBeach` INTEGER NOT NULL, `hasTagBuilding` INTEGER NOT NULL, `hasTagCar` INTEGER NOT NULL, `hasTagCartoon` INTEGER NOT NULL, `hasTagCat` INTEGER NOT NULL, `hasTagDog` INTEGER NOT NULL, `hasTagFlower` INTEGER NOT NULL, `hasTagFood` INTEGER NOT NULL, `hasTagGroup` INTEGER NOT NULL, `hasTagHill` INTEGER NOT NULL, `hasTagIndoor` INTEGER NOT NULL, `hasTagLake` INTEGER NOT NULL, `hasTagNightscape` INTEGER NOT NULL, `hasTagSelfie` INTEGER NOT NULL, `hasTagSky` INTEGER NOT NULL, `hasTagStatue` INTEGER NOT NULL, `hasTagStreet` INTEGER NOT NULL, `hasTagSunset` INTEGER NOT NULL, `hasTagText` INTEGER NOT NULL, `hasTagTree` INTEGER NOT NULL, `hasTagOther` INTEGER NOT NULL, PRIMARY KEY(`assetId`))");
        // This index must match the Index built in validateMigration, or the schema check there
        // fails after a migration.
        _db.execSQL("CREATE  INDEX `index_MomentAsset_creationTime` ON `MomentAsset` (`creationTime`)");
        // The composite key (assetId, peopleId) allows one row per person per asset, so a second
        // row with the same pair conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssetPeople` (`assetId` TEXT NOT NULL, `peopleId` INTEGER NOT NULL, `peopleName` TEXT, `peopleType` INTEGER NOT NULL, PRIMARY KEY(`assetId`, `peopleId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same hash string that is passed to RoomOpenHelper below, so the identity
        // check on later opens matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3b4f436dd3f2d1fdc1617bddc6a1e9d1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `MomentAsset`");
        _db.execSQL("DROP TABLE IF EXISTS `AssetPeople`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The callback list may be null when none were registered, hence the guard before looping.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before the user callbacks
        // run, so those callbacks already see an initialised database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected TableInfo for each table and compares it with TableInfo.read from
        // the actual file. Any difference in columns, types, nullability, primary-key position or
        // indices throws. The capacity of 31 equals the column count: 9 plain columns plus 22
        // hasTag flags.
        final HashMap<String, TableInfo.Column> _columnsMomentAsset = new HashMap<String, TableInfo.Column>(31);
        // The Column arguments are name, type, notNull and position in the primary key. Position 1
        // marks assetId as the first key column, and 0 means a column is not part of the key.
        _columnsMomentAsset.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1));
        _columnsMomentAsset.put("mime", new TableInfo.Column("mime", "TEXT", false, 0));
        _columnsMomentAsset.put("creationTime", new TableInfo.Column("creationTime", "TEXT", false, 0));
        _columnsMomentAsset.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsMomentAsset.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsMomentAsset.put("score", new TableInfo.Column("score", "REAL", true, 0));
        _columnsMomentAsset.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsMomentAsset.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsMomentAsset.put("hasMe", new TableInfo.Column("hasMe", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagBaby", new TableInfo.Column("hasTagBaby", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagBeach", new TableInfo.Column("hasTagBeach", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagBuilding", new TableInfo.Column("hasTagBuilding", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagCar", new TableInfo.Column("hasTagCar", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagCartoon", new TableInfo.Column("hasTagCartoon", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagCat", new TableInfo.Column("hasTagCat", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagDog", new TableInfo.Column("hasTagDog", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagFlower", new TableInfo.Column("hasTagFlower", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagFood", new TableInfo.Column("hasTagFood", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagGroup", new TableInfo.Column("hasTagGroup", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagHill", new TableInfo.Column("hasTagHill", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagIndoor", new TableInfo.Column("hasTagIndoor", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagLake", new TableInfo.Column("hasTagLake", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagNightscape", new TableInfo.Column("hasTagNightscape", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagSelfie", new TableInfo.Column("hasTagSelfie", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagSky", new TableInfo.Column("hasTagSky", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagStatue", new TableInfo.Column("hasTagStatue", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagStreet", new TableInfo.Column("hasTagStreet", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagSunset", new TableInfo.Column("hasTagSunset", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagText", new TableInfo.Column("hasTagText", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagTree", new TableInfo.Column("hasTagTree", "INTEGER", true, 0));
        _columnsMomentAsset.put("hasTagOther", new TableInfo.Column("hasTagOther", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMomentAsset = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMomentAsset = new HashSet<TableInfo.Index>(1);
        _indicesMomentAsset.add(new TableInfo.Index("index_MomentAsset_creationTime", false, Arrays.asList("creationTime")));
        final TableInfo _infoMomentAsset = new TableInfo("MomentAsset", _columnsMomentAsset, _foreignKeysMomentAsset, _indicesMomentAsset);
        final TableInfo _existingMomentAsset = TableInfo.read(_db, "MomentAsset");
        // For example, if a migration left hasTagOther nullable, its notNull flag differs, equals
        // returns false, and the message prints both the expected and the found table.
        if (! _infoMomentAsset.equals(_existingMomentAsset)) {
          throw new IllegalStateException("Migration didn't properly handle MomentAsset(cn.lorriren.moment.domain.entity.MomentAsset).\n"
                  + " Expected:\n" + _infoMomentAsset + "\n"
                  + " Found:\n" + _existingMomentAsset);
        }
        final HashMap<String, TableInfo.Column> _columnsAssetPeople = new HashMap<String, TableInfo.Column>(4);
        _columnsAssetPeople.put("assetId", new TableInfo.Column("assetId", "TEXT", true, 1));
        // Position 2 follows the column order of PRIMARY KEY(`assetId`, `peopleId`) in the create
        // statement.
        _columnsAssetPeople.put("peopleId", new TableInfo.Column("peopleId", "INTEGER", true, 2));
        _columnsAssetPeople.put("peopleName", new TableInfo.Column("peopleName", "TEXT", false, 0));
        _columnsAssetPeople.put("peopleType", new TableInfo.Column("peopleType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssetPeople = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssetPeople = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAssetPeople = new TableInfo("AssetPeople", _columnsAssetPeople, _foreignKeysAssetPeople, _indicesAssetPeople);
        final TableInfo _existingAssetPeople = TableInfo.read(_db, "AssetPeople");
        if (! _infoAssetPeople.equals(_existingAssetPeople)) {
          throw new IllegalStateException("Migration didn't properly handle AssetPeople(cn.lorriren.moment.domain.entity.AssetPeople).\n"
                  + " Expected:\n" + _infoAssetPeople + "\n"
                  + " Found:\n" + _existingAssetPeople);
        }
      }
    }, "3b4f436dd3f2d1fdc1617bddc6a1e9d1", "ed5f92a1102f0634a7c031266f652b0c");
    // Uses the name and factory from the incoming configuration, with the callback that carries
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Listing both tables lets observers registered on either one be notified when its rows
    // change.
    return new InvalidationTracker(this, "MomentAsset","AssetPeople");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so the two tables are emptied together or, if a delete
      // fails, not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MomentAsset`");
      _db.execSQL("DELETE FROM `AssetPeople`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after endTransaction, so a full WAL checkpoint happens even when a delete
      // throws.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. If this method was called within an outer
      // transaction, endTransaction leaves that transaction open and VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MomentAssetDao momentAssetDao() {
    // Double-checked creation: the fast path reads the volatile field without locking, and the
    // recheck inside the lock ensures that two racing threads create only one DAO.
    if (_momentAssetDao != null) {
      return _momentAssetDao;
    } else {
      synchronized(this) {
        if(_momentAssetDao == null) {
          _momentAssetDao = new MomentAssetDao_Impl(this);
        }
        return _momentAssetDao;
      }
    }
  }

  @Override
  public AssetPeopleDao assetPeopleDao() {
    // Same double-checked pattern as momentAssetDao, sharing the lock on this object.
    if (_assetPeopleDao != null) {
      return _assetPeopleDao;
    } else {
      synchronized(this) {
        if(_assetPeopleDao == null) {
          _assetPeopleDao = new AssetPeopleDao_Impl(this);
        }
        return _assetPeopleDao;
      }
    }
  }
}
