/*
 * Room DAO for DbAsset rows, offering writes, a live list of all assets, newest-first paging and
 * grouping by similarId.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface AssetDao {
    /**
     * REPLACE overwrites any existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DbAsset... assets);

    @Delete
    void delete(DbAsset asset);

    @Update
    void update(DbAsset asset);

    /**
     * Room's Flowable emits the full list again whenever DbAsset changes.
     */
    @Query("SELECT * FROM DbAsset")
    Flowable<List<DbAsset>> getAll();

    /**
     * With pageSize 20 and offset 40, this returns rows 41 to 60 by taken, newest first.
     */
    @Query("SELECT * FROM DbAsset ORDER BY taken DESC LIMIT :pageSize OFFSET :offset")
    List<DbAsset> getPage(int pageSize, int offset);

    /**
     * Excludes similarId values 0 and -1, and GROUP BY returns each remaining id once.
     */
    @Query("SELECT similarId FROM DbAsset WHERE similarId != 0 AND similarId != -1 GROUP BY similarId")
    List<Long> getSimilarIds();

    @Query("SELECT uid FROM DbAsset WHERE similarId=:similarId ORDER BY taken DESC")
    List<String> getAssetsBySimilarId(long similarId);
}
