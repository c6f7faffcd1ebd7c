/*
 * Stores and reads MomentAsset rows in the SQLite table MomentAsset through a RoomDatabase. Writes
 * use one insertion adapter and two reusable delete statements, each run inside its own
 * transaction that is committed only if the statement finishes without throwing. Reads turn cursor
 * rows into MomentAsset objects in two ways: getAll needs every column to be present, while
 * entityFromCursor, used by execSql, fills only the columns the caller's query returns. Boolean
 * tags are stored as 0/1 integers and creationTime as a string through Converters, so the bind and
 * read paths must stay mirror images. group hands back a live cursor that the caller must close.
 */
package cn.lorriren.moment.domain.sqldb;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.lorriren.moment.domain.entity.MomentAsset;
import cn.lorriren.moment.domain.entity.MomentMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete DAO over one database; the three statement objects are built once in the constructor
 * and reused by every call, so the SQL text for inserts and deletes lives only here.
 */
public class MomentAssetDao_Impl extends MomentAssetDao {
  /**
   * Every query, transaction and shared statement in this class runs against this database
   * instance.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT statement; insert and insertAll both go through it, so the column
   * list and bind indexes below govern both.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMomentAsset;

  /**
   * Reusable statement for wiping the table; acquired and released around each clearAssets call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAssets;

  /**
   * Reusable single-row delete keyed by assetId; its one placeholder is bound fresh on each delete
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public MomentAssetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMomentAsset = new EntityInsertionAdapter<MomentAsset>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement instead of replacing the
        // existing row. The 31 columns here map one to one, in order, to bind indexes 1 to 31, so
        // adding a column means adding it here, in bind, and in both read paths.
        return "INSERT OR ABORT INTO `MomentAsset`(`assetId`,`mime`,`creationTime`,`width`,`height`,`score`,`city`,`country`,`hasMe`,`hasTagBaby`,`hasTagBeach`,`hasTagBuilding`,`hasTagCar`,`hasTagCartoon`,`hasTagCat`,`hasTagDog`,`hasTagFlower`,`hasTagFood`,`hasTagGroup`,`hasTagHill`,`hasTagIndoor`,`hasTagLake`,`hasTagNightscape`,`hasTagSelfie`,`hasTagSky`,`hasTagStatue`,`hasTagStreet`,`hasTagSunset`,`hasTagText`,`hasTagTree`,`hasTagOther`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MomentAsset value) {
        // bindString is never given null; a null string field is written as SQL NULL instead, and
        // the same pattern repeats for mime, city and country.
        if (value.assetId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.assetId);
        }
        if (value.mime == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mime);
        }
        final String _tmp;
        // The OffsetDateTime is flattened to text; both read paths undo it with
        // Converters.offsetDateTimeFromDateStr, so the two conversions must stay inverses of each
        // other.
        _tmp = Converters.offsetDateTimeToStr(value.creationTime);
        // A null from the converter, whether from a null creationTime or otherwise, is stored as
        // SQL NULL.
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Width and height are bound as integers; score is bound as a double but read back with
        // getFloat, so only float precision survives a round trip.
        stmt.bindLong(4, value.width);
        stmt.bindLong(5, value.height);
        stmt.bindDouble(6, value.score);
        if (value.city == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.city);
        }
        if (value.country == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.country);
        }
        final int _tmp_1;
        // Each flag is stored as 1 for true and 0 for false; for example hasMe true binds 1 at
        // index 9, and the readers turn any nonzero value back into true.
        _tmp_1 = value.hasMe ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hasTagBaby ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.hasTagBeach ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.hasTagBuilding ? 1 : 0;
        stmt.bindLong(12, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.hasTagCar ? 1 : 0;
        stmt.bindLong(13, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.hasTagCartoon ? 1 : 0;
        stmt.bindLong(14, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.hasTagCat ? 1 : 0;
        stmt.bindLong(15, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.hasTagDog ? 1 : 0;
        stmt.bindLong(16, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.hasTagFlower ? 1 : 0;
        stmt.bindLong(17, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.hasTagFood ? 1 : 0;
        stmt.bindLong(18, _tmp_10);
        final int _tmp_11;
        _tmp_11 = value.hasTagGroup ? 1 : 0;
        stmt.bindLong(19, _tmp_11);
        final int _tmp_12;
        _tmp_12 = value.hasTagHill ? 1 : 0;
        stmt.bindLong(20, _tmp_12);
        final int _tmp_13;
        _tmp_13 = value.hasTagIndoor ? 1 : 0;
        stmt.bindLong(21, _tmp_13);
        final int _tmp_14;
        _tmp_14 = value.hasTagLake ? 1 : 0;
        stmt.bindLong(22, _tmp_14);
        final int _tmp_15;
        _tmp_15 = value.hasTagNightscape ? 1 : 0;
        stmt.bindLong(23, _tmp_15);
        final int _tmp_16;
        _tmp_16 = value.hasTagSelfie ? 1 : 0;
        stmt.bindLong(24, _tmp_16);
        final int _tmp_17;
        _tmp_17 = value.hasTagSky ? 1 : 0;
        stmt.bindLong(25, _tmp_17);
        final int _tmp_18;
        _tmp_18 = value.hasTagStatue ? 1 : 0;
        stmt.bindLong(26, _tmp_18);
        final int _tmp_19;
        _tmp_19 = value.hasTagStreet ? 1 : 0;
        stmt.bindLong(27, _tmp_19);
        final int _tmp_20;
        _tmp_20 = value.hasTagSunset ? 1 : 0;
        stmt.bindLong(28, _tmp_20);
        final int _tmp_21;
        _tmp_21 = value.hasTagText ? 1 : 0;
        stmt.bindLong(29, _tmp_21);
        final int _tmp_22;
        _tmp_22 = value.hasTagTree ? 1 : 0;
        stmt.bindLong(30, _tmp_22);
        final int _tmp_23;
        _tmp_23 = value.hasTagOther ? 1 : 0;
        // Indexes 9 through 31 hold the 23 flags in exactly the column order of createQuery.
        stmt.bindLong(31, _tmp_23);
      }
    };
    this.__preparedStmtOfClearAssets = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause and no parameters, so every row goes and nothing has to be bound before
        // executing.
        final String _query = "DELETE FROM MomentAsset";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound in delete; a row is removed only when its assetId equals
        // the bound value.
        final String _query = "DELETE FROM MomentAsset WHERE assetId=?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new row. If the insert throws, for
   * example on an aborted conflict, setTransactionSuccessful is skipped and endTransaction rolls
   * the transaction back before the exception leaves this method.
   */
  @Override
  long insert(MomentAsset asset) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMomentAsset.insertAndReturnId(asset);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<MomentAsset> assets) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMomentAsset.insert(assets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void clearAssets() {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it goes back to the shared pool even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAssets.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is not used; callers cannot tell whether the table
      // was already empty.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAssets.release(_stmt);
    }
  }

  @Override
  public void delete(String assetId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // A null id is bound as NULL; since assetId=NULL is never true in SQL, that call deletes
      // nothing rather than failing.
      if (assetId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, assetId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Reads every row of the table in storage order with no filter; an empty table yields an empty
   * list, not null.
   */
  @Override
  List<MomentAsset> getAll() {
    final String _sql = "SELECT * FROM MomentAsset";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow makes this method fail with an exception if any of the 31 columns is
      // missing from the result, unlike entityFromCursor, which tolerates absent columns.
      final int _cursorIndexOfAssetId = _cursor.getColumnIndexOrThrow("assetId");
      final int _cursorIndexOfMime = _cursor.getColumnIndexOrThrow("mime");
      final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
      final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
      final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
      final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfHasMe = _cursor.getColumnIndexOrThrow("hasMe");
      final int _cursorIndexOfHasTagBaby = _cursor.getColumnIndexOrThrow("hasTagBaby");
      final int _cursorIndexOfHasTagBeach = _cursor.getColumnIndexOrThrow("hasTagBeach");
      final int _cursorIndexOfHasTagBuilding = _cursor.getColumnIndexOrThrow("hasTagBuilding");
      final int _cursorIndexOfHasTagCar = _cursor.getColumnIndexOrThrow("hasTagCar");
      final int _cursorIndexOfHasTagCartoon = _cursor.getColumnIndexOrThrow("hasTagCartoon");
      final int _cursorIndexOfHasTagCat = _cursor.getColumnIndexOrThrow("hasTagCat");
      final int _cursorIndexOfHasTagDog = _cursor.getColumnIndexOrThrow("hasTagDog");
      final int _cursorIndexOfHasTagFlower = _cursor.getColumnIndexOrThrow("hasTagFlower");
      final int _cursorIndexOfHasTagFood = _cursor.getColumnIndexOrThrow("hasTagFood");
      final int _cursorIndexOfHasTagGroup = _cursor.getColumnIndexOrThrow("hasTagGroup");
      final int _cursorIndexOfHasTagHill = _cursor.getColumnIndexOrThrow("hasTagHill");
      final int _cursorIndexOfHasTagIndoor = _cursor.getColumnIndexOrThrow("hasTagIndoor");
      final int _cursorIndexOfHasTagLake = _cursor.getColumnIndexOrThrow("hasTagLake");
      final int _cursorIndexOfHasTagNightscape = _cursor.getColumnIndexOrThrow("hasTagNightscape");
      final int _cursorIndexOfHasTagSelfie = _cursor.getColumnIndexOrThrow("hasTagSelfie");
      final int _cursorIndexOfHasTagSky = _cursor.getColumnIndexOrThrow("hasTagSky");
      final int _cursorIndexOfHasTagStatue = _cursor.getColumnIndexOrThrow("hasTagStatue");
      final int _cursorIndexOfHasTagStreet = _cursor.getColumnIndexOrThrow("hasTagStreet");
      final int _cursorIndexOfHasTagSunset = _cursor.getColumnIndexOrThrow("hasTagSunset");
      final int _cursorIndexOfHasTagText = _cursor.getColumnIndexOrThrow("hasTagText");
      final int _cursorIndexOfHasTagTree = _cursor.getColumnIndexOrThrow("hasTagTree");
      final int _cursorIndexOfHasTagOther = _cursor.getColumnIndexOrThrow("hasTagOther");
      // The list is pre-sized from the cursor's row count, so it does not have to grow while rows
      // are added.
      final List<MomentAsset> _result = new ArrayList<MomentAsset>(_cursor.getCount());
      // moveToNext starts before the first row, so each iteration handles exactly one row and the
      // loop ends after the last.
      while (_cursor.moveToNext()) {
        final MomentAsset _item;
        _item = new MomentAsset();
        _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
        _item.mime = _cursor.getString(_cursorIndexOfMime);
        // Parses the stored text back into an OffsetDateTime with the converter that mirrors the
        // one used in bind.
        _item.creationTime = Converters.offsetDateTimeFromDateStr(_cursor.getString(_cursorIndexOfCreationTime));
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.score = _cursor.getFloat(_cursorIndexOfScore);
        _item.city = _cursor.getString(_cursorIndexOfCity);
        _item.country = _cursor.getString(_cursorIndexOfCountry);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasMe);
        // Any nonzero integer becomes true and 0 becomes false, matching the 1/0 written by bind;
        // all 23 flags below follow this rule.
        _item.hasMe = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHasTagBaby);
        _item.hasTagBaby = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasTagBeach);
        _item.hasTagBeach = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHasTagBuilding);
        _item.hasTagBuilding = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasTagCar);
        _item.hasTagCar = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfHasTagCartoon);
        _item.hasTagCartoon = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfHasTagCat);
        _item.hasTagCat = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfHasTagDog);
        _item.hasTagDog = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasTagFlower);
        _item.hasTagFlower = _tmp_8 != 0;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfHasTagFood);
        _item.hasTagFood = _tmp_9 != 0;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfHasTagGroup);
        _item.hasTagGroup = _tmp_10 != 0;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfHasTagHill);
        _item.hasTagHill = _tmp_11 != 0;
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfHasTagIndoor);
        _item.hasTagIndoor = _tmp_12 != 0;
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfHasTagLake);
        _item.hasTagLake = _tmp_13 != 0;
        final int _tmp_14;
        _tmp_14 = _cursor.getInt(_cursorIndexOfHasTagNightscape);
        _item.hasTagNightscape = _tmp_14 != 0;
        final int _tmp_15;
        _tmp_15 = _cursor.getInt(_cursorIndexOfHasTagSelfie);
        _item.hasTagSelfie = _tmp_15 != 0;
        final int _tmp_16;
        _tmp_16 = _cursor.getInt(_cursorIndexOfHasTagSky);
        _item.hasTagSky = _tmp_16 != 0;
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfHasTagStatue);
        _item.hasTagStatue = _tmp_17 != 0;
        final int _tmp_18;
        _tmp_18 = _cursor.getInt(_cursorIndexOfHasTagStreet);
        _item.hasTagStreet = _tmp_18 != 0;
        final int _tmp_19;
        _tmp_19 = _cursor.getInt(_cursorIndexOfHasTagSunset);
        _item.hasTagSunset = _tmp_19 != 0;
        final int _tmp_20;
        _tmp_20 = _cursor.getInt(_cursorIndexOfHasTagText);
        _item.hasTagText = _tmp_20 != 0;
        final int _tmp_21;
        _tmp_21 = _cursor.getInt(_cursorIndexOfHasTagTree);
        _item.hasTagTree = _tmp_21 != 0;
        final int _tmp_22;
        _tmp_22 = _cursor.getInt(_cursorIndexOfHasTagOther);
        _item.hasTagOther = _tmp_22 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, so neither is held if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query the caller builds and maps each row through entityFromCursor, so the SELECT may
   * return any subset of MomentAsset columns; unmatched fields keep the defaults of a new
   * MomentAsset.
   */
  @Override
  public List<MomentAsset> execSql(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      // Rows come back in whatever order the caller's query specifies; no rows gives an empty
      // list.
      final List<MomentAsset> _result = new ArrayList<MomentAsset>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MomentAsset _item;
        _item = entityFromCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns the raw cursor without reading or closing it; the caller owns it and must close it,
   * and no transaction wraps the query.
   */
  @Override
  public Cursor group(SupportSQLiteQuery query) {
    return __db.query(query);
  }

  /**
   * Reads only the first column of each row as a string, so the caller's query must put the wanted
   * value first, for example SELECT assetId FROM MomentAsset WHERE hasTagCat=1.
   */
  @Override
  public List<String> queryAssets(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps at most one row: moveToFirst picks the first row and any later rows are ignored, and an
   * empty result returns null instead of an empty object.
   */
  @Override
  public MomentMeta momentMeta(SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      // getColumnIndex returns -1 for a column the query did not select, and the checks below then
      // leave that MomentMeta field at its default value.
      final int _cursorIndexOfId = _cursor.getColumnIndex("id");
      final int _cursorIndexOfType = _cursor.getColumnIndex("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndex("title");
      final MomentMeta _result;
      if(_cursor.moveToFirst()) {
        _result = new MomentMeta();
        if (_cursorIndexOfId != -1) {
          _result.id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursorIndexOfType != -1) {
          _result.type = _cursor.getInt(_cursorIndexOfType);
        }
        if (_cursorIndexOfTitle != -1) {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Maps the cursor's current row without moving the cursor; the caller positions it first, as
   * execSql does with moveToNext. Column lookups are repeated for every row, because the helper is
   * called once per row and keeps no state between calls.
   */
  private MomentAsset entityFromCursor(Cursor _cursor) {
    // Missing columns give -1 here instead of an exception; for example a query selecting only
    // assetId and score yields an object with just those two fields set and every flag left at its
    // default.
    final int _cursorIndexOfAssetId = _cursor.getColumnIndex("assetId");
    final int _cursorIndexOfMime = _cursor.getColumnIndex("mime");
    final int _cursorIndexOfCreationTime = _cursor.getColumnIndex("creationTime");
    final int _cursorIndexOfWidth = _cursor.getColumnIndex("width");
    final int _cursorIndexOfHeight = _cursor.getColumnIndex("height");
    final int _cursorIndexOfScore = _cursor.getColumnIndex("score");
    final int _cursorIndexOfCity = _cursor.getColumnIndex("city");
    final int _cursorIndexOfCountry = _cursor.getColumnIndex("country");
    final int _cursorIndexOfHasMe = _cursor.getColumnIndex("hasMe");
    final int _cursorIndexOfHasTagBaby = _cursor.getColumnIndex("hasTagBaby");
    final int _cursorIndexOfHasTagBeach = _cursor.getColumnIndex("hasTagBeach");
    final int _cursorIndexOfHasTagBuilding = _cursor.getColumnIndex("hasTagBuilding");
    final int _cursorIndexOfHasTagCar = _cursor.getColumnIndex("hasTagCar");
    final int _cursorIndexOfHasTagCartoon = _cursor.getColumnIndex("hasTagCartoon");
    final int _cursorIndexOfHasTagCat = _cursor.getColumnIndex("hasTagCat");
    final int _cursorIndexOfHasTagDog = _cursor.getColumnIndex("hasTagDog");
    final int _cursorIndexOfHasTagFlower = _cursor.getColumnIndex("hasTagFlower");
    final int _cursorIndexOfHasTagFood = _cursor.getColumnIndex("hasTagFood");
    final int _cursorIndexOfHasTagGroup = _cursor.getColumnIndex("hasTagGroup");
    final int _cursorIndexOfHasTagHill = _cursor.getColumnIndex("hasTagHill");
    final int _cursorIndexOfHasTagIndoor = _cursor.getColumnIndex("hasTagIndoor");
    final int _cursorIndexOfHasTagLake = _cursor.getColumnIndex("hasTagLake");
    final int _cursorIndexOfHasTagNightscape = _cursor.getColumnIndex("hasTagNightscape");
    final int _cursorIndexOfHasTagSelfie = _cursor.getColumnIndex("hasTagSelfie");
    final int _cursorIndexOfHasTagSky = _cursor.getColumnIndex("hasTagSky");
    final int _cursorIndexOfHasTagStatue = _cursor.getColumnIndex("hasTagStatue");
    final int _cursorIndexOfHasTagStreet = _cursor.getColumnIndex("hasTagStreet");
    final int _cursorIndexOfHasTagSunset = _cursor.getColumnIndex("hasTagSunset");
    final int _cursorIndexOfHasTagText = _cursor.getColumnIndex("hasTagText");
    final int _cursorIndexOfHasTagTree = _cursor.getColumnIndex("hasTagTree");
    final int _cursorIndexOfHasTagOther = _cursor.getColumnIndex("hasTagOther");
    final MomentAsset _item;
    _item = new MomentAsset();
    if (_cursorIndexOfAssetId != -1) {
      _item.assetId = _cursor.getString(_cursorIndexOfAssetId);
    }
    if (_cursorIndexOfMime != -1) {
      _item.mime = _cursor.getString(_cursorIndexOfMime);
    }
    if (_cursorIndexOfCreationTime != -1) {
      // Runs the same parse as getAll, but only when the query actually selected creationTime.
      _item.creationTime = Converters.offsetDateTimeFromDateStr(_cursor.getString(_cursorIndexOfCreationTime));
    }
    if (_cursorIndexOfWidth != -1) {
      _item.width = _cursor.getInt(_cursorIndexOfWidth);
    }
    if (_cursorIndexOfHeight != -1) {
      _item.height = _cursor.getInt(_cursorIndexOfHeight);
    }
    if (_cursorIndexOfScore != -1) {
      _item.score = _cursor.getFloat(_cursorIndexOfScore);
    }
    if (_cursorIndexOfCity != -1) {
      _item.city = _cursor.getString(_cursorIndexOfCity);
    }
    if (_cursorIndexOfCountry != -1) {
      _item.country = _cursor.getString(_cursorIndexOfCountry);
    }
    // Each flag block below reads its column only if present and applies the same nonzero-is-true
    // rule as getAll.
    if (_cursorIndexOfHasMe != -1) {
    final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfHasMe);
      _item.hasMe = _tmp != 0;
    }
    if (_cursorIndexOfHasTagBaby != -1) {
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfHasTagBaby);
      _item.hasTagBaby = _tmp_1 != 0;
    }
    if (_cursorIndexOfHasTagBeach != -1) {
      final int _tmp_2;
      _tmp_2 = _cursor.getInt(_cursorIndexOfHasTagBeach);
      _item.hasTagBeach = _tmp_2 != 0;
    }
    if (_cursorIndexOfHasTagBuilding != -1) {
      final int _tmp_3;
      _tmp_3 = _cursor.getInt(_cursorIndexOfHasTagBuilding);
      _item.hasTagBuilding = _tmp_3 != 0;
    }
    if (_cursorIndexOfHasTagCar != -1) {
      final int _tmp_4;
      _tmp_4 = _cursor.getInt(_cursorIndexOfHasTagCar);
      _item.hasTagCar = _tmp_4 != 0;
    }
    if (_cursorIndexOfHasTagCartoon != -1) {
      final int _tmp_5;
      _tmp_5 = _cursor.getInt(_cursorIndexOfHasTagCartoon);
      _item.hasTagCartoon = _tmp_5 != 0;
    }
    if (_cursorIndexOfHasTagCat != -1) {
      final int _tmp_6;
      _tmp_6 = _cursor.getInt(_cursorIndexOfHasTagCat);
      _item.hasTagCat = _tmp_6 != 0;
    }
    if (_cursorIndexOfHasTagDog != -1) {
      final int _tmp_7;
      _tmp_7 = _cursor.getInt(_cursorIndexOfHasTagDog);
      _item.hasTagDog = _tmp_7 != 0;
    }
    if (_cursorIndexOfHasTagFlower != -1) {
      final int _tmp_8;
      _tmp_8 = _cursor.getInt(_cursorIndexOfHasTagFlower);
      _item.hasTagFlower = _tmp_8 != 0;
    }
    if (_cursorIndexOfHasTagFood != -1) {
      final int _tmp_9;
      _tmp_9 = _cursor.getInt(_cursorIndexOfHasTagFood);
      _item.hasTagFood = _tmp_9 != 0;
    }
    if (_cursorIndexOfHasTagGroup != -1) {
      final int _tmp_10;
      _tmp_10 = _cursor.getInt(_cursorIndexOfHasTagGroup);
      _item.hasTagGroup = _tmp_10 != 0;
    }
    if (_cursorIndexOfHasTagHill != -1) {
      final int _tmp_11;
      _tmp_11 = _cursor.getInt(_cursorIndexOfHasTagHill);
      _item.hasTagHill = _tmp_11 != 0;
    }
    if (_cursorIndexOfHasTagIndoor != -1) {
      final int _tmp_12;
      _tmp_12 = _cursor.getInt(_cursorIndexOfHasTagIndoor);
      _item.hasTagIndoor = _tmp_12 != 0;
    }
    if (_cursorIndexOfHasTagLake != -1) {
      final int _tmp_13;
      _tmp_13 = _cursor.getInt(_cursorIndexOfHasTagLake);
      _item.hasTagLake = _tmp_13 != 0;
    }
    if (_cursorIndexOfHasTagNightscape != -1) {
      final int _tmp_14;
      _tmp_14 = _cursor.getInt(_cursorIndexOfHasTagNightscape);
      _item.hasTagNightscape = _tmp_14 != 0;
    }
    if (_cursorIndexOfHasTagSelfie != -1) {
      final int _tmp_15;
      _tmp_15 = _cursor.getInt(_cursorIndexOfHasTagSelfie);
      _item.hasTagSelfie = _tmp_15 != 0;
    }
    if (_cursorIndexOfHasTagSky != -1) {
      final int _tmp_16;
      _tmp_16 = _cursor.getInt(_cursorIndexOfHasTagSky);
      _item.hasTagSky = _tmp_16 != 0;
    }
    if (_cursorIndexOfHasTagStatue != -1) {
      final int _tmp_17;
      _tmp_17 = _cursor.getInt(_cursorIndexOfHasTagStatue);
      _item.hasTagStatue = _tmp_17 != 0;
    }
    if (_cursorIndexOfHasTagStreet != -1) {
      final int _tmp_18;
      _tmp_18 = _cursor.getInt(_cursorIndexOfHasTagStreet);
      _item.hasTagStreet = _tmp_18 != 0;
    }
    if (_cursorIndexOfHasTagSunset != -1) {
      final int _tmp_19;
      _tmp_19 = _cursor.getInt(_cursorIndexOfHasTagSunset);
      _item.hasTagSunset = _tmp_19 != 0;
    }
    if (_cursorIndexOfHasTagText != -1) {
      final int _tmp_20;
      _tmp_20 = _cursor.getInt(_cursorIndexOfHasTagText);
      _item.hasTagText = _tmp_20 != 0;
    }
    if (_cursorIndexOfHasTagTree != -1) {
      final int _tmp_21;
      _tmp_21 = _cursor.getInt(_cursorIndexOfHasTagTree);
      _item.hasTagTree = _tmp_21 != 0;
    }
    if (_cursorIndexOfHasTagOther != -1) {
      final int _tmp_22;
      _tmp_22 = _cursor.getInt(_cursorIndexOfHasTagOther);
      _item.hasTagOther = _tmp_22 != 0;
    }
    // The returned object is always non-null, even if the query matched none of the known columns,
    // in which case every field keeps its default.
    return _item;
  }
}
