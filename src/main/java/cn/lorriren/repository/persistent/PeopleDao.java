/*
 * Declares the Room operations on the DbPeople table: an insert that ignores conflicts, update,
 * deletes, a face_id update, and reads as a list, a single row or a Flowable. It also declares a
 * three-table join that finds a person's asset ids through clusters and faces.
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
public abstract class PeopleDao {
    /**
     * With IGNORE, an insert that conflicts with an existing row is skipped rather than replacing
     * that row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract long insert(DbPeople people);

    @Update
    public abstract int update(DbPeople people);

    @Query("DELETE FROM DBPEOPLE")
    public abstract int deleteAll();

    @Query("DELETE FROM DBPEOPLE WHERE id=:peopleId")
    public abstract void delete(Long peopleId);

    @Query("UPDATE DBPEOPLE SET face_id=:faceId WHERE id=:peopleId")
    abstract int updatePeopleFace(long peopleId, long faceId);

    @Query("SELECT * FROM DBPEOPLE")
    abstract Flowable<List<DbPeople>> getAllOb();

    @Query("SELECT * FROM DBPEOPLE")
    abstract List<DbPeople> getAll();

    @Query("SELECT * FROM DBPEOPLE WHERE id=:id")
    abstract DbPeople getPeople(long id);

    @Query("SELECT * FROM DBPEOPLE WHERE type=:type")
    public abstract List<DbPeople> getPeopleByType(int type);

    /**
     * Links DbCluster rows owned by the person to DbFaceCluster rows, then to DbFace rows, and
     * returns asset_id for each matching face row; there is no DISTINCT, so the same asset can
     * appear more than once.
     */
    @Query("SELECT asset_id FROM DBCLUSTER,DbFaceCluster,DbFace " +
        "WHERE DBCLUSTER.people_id=:id " +
        "AND DBCLUSTER.id=DbFaceCluster.clusterId " +
        "AND DbFaceCluster.faceId=DbFace.faceId")
    public abstract List<String> getPeopleAssets(long id);

}
