/*
 * Declares the Room operations on the DbCluster table, whose rows pair an int cluster id with a
 * long people_id. ClusterDao_Impl supplies the bodies, and ClusterRepositoryImpl calls them and
 * maps rows to domain objects.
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
public abstract class ClusterDao {

    /**
     * With REPLACE, a row that clashes with an existing one replaces it instead of failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(List<DbCluster> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract long insert(DbCluster person);

    @Update
    public abstract int update(DbCluster person);

    /**
     * DBCLUSTER and DbCluster name the same table, because SQLite ignores case in table names.
     */
    @Query("DELETE FROM DBCLUSTER")
    public abstract void deleteAll();

    @Query("DELETE FROM DBCLUSTER WHERE id=:clusterId")
    public abstract void delete(int clusterId);

    @Query("SELECT * FROM DbCluster")
    abstract List<DbCluster> getAll();

    @Query("SELECT * FROM DbCluster WHERE id=:id")
    abstract DbCluster getCluster(int id);

    /**
     * DBFACECLUSTER rows are joined on clusterId, so the result holds the faceId of each face in
     * any cluster of the given person.
     */
    @Query("SELECT faceId FROM DbCluster INNER JOIN DBFACECLUSTER ON id=clusterId WHERE people_id=:people_id")
    abstract List<Long> getFaceId(long people_id);

    @Query("SELECT * FROM DbCluster")
    public abstract Flowable<List<DbCluster>> getAllOb();

    @Query("SELECT MAX(id) FROM DbCluster")
    abstract int maxId();

    @Query("SELECT COUNT(*) FROM DBCLUSTER")
    abstract int count();

    @Query("SELECT * FROM DbCluster WHERE people_id=:peopleId")
    public abstract List<DbCluster> getClustersByPeople(long peopleId);
}
