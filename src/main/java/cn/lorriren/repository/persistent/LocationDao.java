/*
 * Room DAO for DbLocation rows: an insert that ignores conflicts and returns the row id, a lookup
 * by location id, and a full scan; the first two are package-private.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class LocationDao {

    /**
     * Returns the row id of the insert; when the id already exists, the stored row is kept
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract long insert(DbLocation location);

    @Query("SELECT * FROM DBLOCATION WHERE id=:locationId")
    abstract DbLocation queryLocation(String locationId);

    @Query("SELECT * FROM DBLOCATION")
    public abstract List<DbLocation> getAll();
}
