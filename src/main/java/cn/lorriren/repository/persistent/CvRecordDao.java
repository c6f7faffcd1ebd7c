/*
 * Declares Room access to DbCvRecord rows, each looked up by assetId and holding flags for an
 * asset. CvRecordRepositoryImpl reads a row, then inserts a new one or updates the stored one.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public abstract class CvRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract long insert(DbCvRecord cvRecord);

    /**
     * Here REPLACE settles a constraint clash during the update by replacing the clashing row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract void update(DbCvRecord cvRecord);

    @Query("SELECT * FROM DbCvRecord WHERE assetId = :assetId")
    abstract DbCvRecord query(String assetId);

    @Query("SELECT * FROM DbCvRecord")
    public abstract Flowable<List<DbCvRecord>> getAll();
}
