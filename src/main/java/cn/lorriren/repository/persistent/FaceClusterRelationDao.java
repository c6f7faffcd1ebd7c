/*
 * Room DAO for the face-to-cluster join table, with batch insert, update and upsert, a lookup by
 * either key and a bulk delete.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

@Dao
public abstract class FaceClusterRelationDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insert(DbFaceCluster... relation);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    abstract void update(DbFaceCluster... relation);

    /**
     * Runs insert, then update, inside one transaction. The insert skips pairs already present
     * instead of failing the whole batch.
     */
    @Transaction
    void upsert(DbFaceCluster... relation) {
        insert(relation);
        update(relation);
    }

    /**
     * Only one row is returned; if a face sits in several clusters, the first row the query yields
     * is used.
     */
    @Query("SELECT * FROM DbFaceCluster WHERE faceId=:faceId")
    abstract DbFaceCluster getClusterIdByFaceId(long faceId);

    @Query("SELECT * FROM DbFaceCluster WHERE clusterId=:clusterId")
    abstract List<DbFaceCluster> getFaceIdsByClusterId(int clusterId);

    @Query("DELETE FROM DBFACECLUSTER")
    public abstract void deleteAll();

}
