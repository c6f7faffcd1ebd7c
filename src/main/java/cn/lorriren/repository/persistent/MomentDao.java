/*
 * Room DAO for DbMoment rows: inserts that replace on conflict, deletes by id or of every row, and
 * a priority-ordered query delivered as an RxJava Flowable.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface MomentDao {

    /**
     * REPLACE: a moment whose key already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(DbMoment... moments);

    @Query("DELETE FROM DBMOMENT WHERE id=:id")
    void delete(String id);

    @Query("DELETE FROM DBMOMENT")
    void deleteAll();

    /**
     * Highest priority first; moments with equal priority have no guaranteed order.
     */
    @Query("SELECT * FROM DBMOMENT ORDER BY priority DESC")
    Flowable<List<DbMoment>> getAllOrderByPriority();
}
