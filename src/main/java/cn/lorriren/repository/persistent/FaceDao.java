/*
 * Room DAO for the DbFace table. It offers inserts that skip faces whose id is already stored,
 * single and batch lookups, and a Flowable of all faces. Joins through DbAsset order faces by
 * capture time.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public abstract class FaceDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)//相同face只保存一份
    abstract void insertAll(DbFace... faces);

    @Insert(onConflict = OnConflictStrategy.IGNORE)//相同face只保存一份
    abstract void insert(List<DbFace> faces);

    @Delete
    abstract void delete(DbFace users);

    @Query("SELECT * FROM DbFace WHERE faceId = :faceId")
    abstract DbFace getFace(long faceId);

    /**
     * LEFT JOIN keeps faces whose asset row is missing. Those have a NULL taken, which SQLite
     * sorts after every value in DESC order, so they come last.
     */
    @Query("SELECT * FROM DbFace LEFT JOIN DBASSET ON DbFace.asset_id=DBASSET.uid ORDER BY DBASSET.taken DESC LIMIT :count")
    abstract List<DbFace> get(int count);

    @Query("SELECT COUNT(*) FROM DBFACE")
    public abstract int count();

    /**
     * Room expands the array into one placeholder per element, so an empty array matches no rows.
     */
    @Query("SELECT * FROM DBFACE WHERE faceId in (:faceId)")
    abstract List<DbFace> getFaces(long[] faceId);

    @Query("SELECT * FROM DbFace")
    abstract List<DbFace> getAll();

    /**
     * Room re-runs the query and emits the full list again whenever the DbFace table changes.
     */
    @Query("SELECT * FROM DbFace")
    abstract Flowable<List<DbFace>> getAllOb();

    /**
     * Follows people_id to clusters, then clusters to faces through DbFaceCluster, then faces to
     * assets. It keeps only assets whose delete flag is 0 and returns at most the ten newest by
     * taken.
     */
    @Query("SELECT DBFACE.* FROM DBCLUSTER,DBFACECLUSTER,DBFACE,DBASSET WHERE DBCLUSTER.people_id=:peopleId AND DBCLUSTER.id=DBFACECLUSTER.clusterId AND DBFACECLUSTER.faceId=DBFACE.faceId AND DBFACE.asset_id=DBASSET.uid AND DBASSET.'delete'=0 ORDER BY DBASSET.taken DESC LIMIT 10")
    public abstract List<DbFace> queryOrderedFaceByPeopleId(long peopleId);

}
