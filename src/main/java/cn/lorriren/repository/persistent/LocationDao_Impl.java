/*
 * Implements LocationDao by flattening the Location held inside each DbLocation into seven columns
 * and rebuilding it on read. The insert adapter binds the id, five address strings and the
 * business list, which DataConverter.saveList turns into one string; reads reverse this with
 * DataConverter.restoreList. Both reads look up column positions once, build a new Location per
 * row and wrap it in a new DbLocation. They close the cursor and release the pooled query in
 * finally. The insert runs in a transaction that commits only if the adapter returns normally.
 */
package cn.lorriren.repository.persistent;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.lorriren.domain.core.entity.Location;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class LocationDao_Impl extends LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDbLocation;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbLocation = new EntityInsertionAdapter<DbLocation>(__db) {
      @Override
      public String createQuery() {
        // Columns are listed in the same order as bind slots 1 to 7 below; change both together.
        return "INSERT OR IGNORE INTO `DbLocation`(`id`,`country`,`province`,`city`,`district`,`street`,`business`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbLocation value) {
        final Location _tmpLocation;
        _tmpLocation = value.location;
        // A DbLocation without a Location is still inserted, with all seven columns NULL through
        // the else branch.
        if (_tmpLocation != null) {
          if (_tmpLocation.id == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindString(1, _tmpLocation.id);
          }
          if (_tmpLocation.country == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpLocation.country);
          }
          if (_tmpLocation.province == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpLocation.province);
          }
          if (_tmpLocation.city == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpLocation.city);
          }
          if (_tmpLocation.district == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpLocation.district);
          }
          if (_tmpLocation.street == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpLocation.street);
          }
          final String _tmp;
          // The business list is stored in one string column; when saveList yields null the column
          // is NULL.
          _tmp = DataConverter.saveList(_tmpLocation.business);
          if (_tmp == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmp);
          }
        } else {
          stmt.bindNull(1);
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
  }

  @Override
  long insert(DbLocation location) {
    __db.beginTransaction();
    try {
      // The id is captured before the commit and returned after it; if the insert throws,
      // endTransaction rolls back and nothing is returned.
      long _result = __insertionAdapterOfDbLocation.insertAndReturnId(location);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  DbLocation queryLocation(String locationId) {
    // DBLOCATION and DbLocation name the same table, because SQLite table names are
    // case-insensitive.
    final String _sql = "SELECT * FROM DBLOCATION WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null locationId binds NULL; id=NULL matches no row, so the method then returns null.
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfDistrict = _cursor.getColumnIndexOrThrow("district");
      final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("street");
      final int _cursorIndexOfBusiness = _cursor.getColumnIndexOrThrow("business");
      final DbLocation _result;
      // Only the first matching row is read; with no match the result is null, not an empty
      // DbLocation.
      if(_cursor.moveToFirst()) {
        final Location _tmpLocation;
        _tmpLocation = new Location();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _tmpLocation.id = _tmpId;
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _tmpLocation.country = _tmpCountry;
        final String _tmpProvince;
        _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
        _tmpLocation.province = _tmpProvince;
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _tmpLocation.city = _tmpCity;
        final String _tmpDistrict;
        _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
        _tmpLocation.district = _tmpDistrict;
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        _tmpLocation.street = _tmpStreet;
        final List<String> _tmpBusiness;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfBusiness);
        // restoreList reverses the saveList call used on insert, so the business list round-trips
        // through the single string column.
        _tmpBusiness = DataConverter.restoreList(_tmp);
        _tmpLocation.business = _tmpBusiness;
        _result = new DbLocation();
        _result.location = _tmpLocation;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on the found path, the not-found path, and when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbLocation> getAll() {
    final String _sql = "SELECT * FROM DBLOCATION";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfDistrict = _cursor.getColumnIndexOrThrow("district");
      final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("street");
      final int _cursorIndexOfBusiness = _cursor.getColumnIndexOrThrow("business");
      // The list is pre-sized to the row count and is empty when the table has no rows; each row
      // gets its own Location and DbLocation, and no item shares either with another.
      final List<DbLocation> _result = new ArrayList<DbLocation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbLocation _item;
        final Location _tmpLocation;
        _tmpLocation = new Location();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _tmpLocation.id = _tmpId;
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        _tmpLocation.country = _tmpCountry;
        final String _tmpProvince;
        _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
        _tmpLocation.province = _tmpProvince;
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _tmpLocation.city = _tmpCity;
        final String _tmpDistrict;
        _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
        _tmpLocation.district = _tmpDistrict;
        final String _tmpStreet;
        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
        _tmpLocation.street = _tmpStreet;
        final List<String> _tmpBusiness;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfBusiness);
        _tmpBusiness = DataConverter.restoreList(_tmp);
        _tmpLocation.business = _tmpBusiness;
        _item = new DbLocation();
        _item.location = _tmpLocation;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
