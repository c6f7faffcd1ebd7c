/*
 * Adapts the domain ClusterRepository to Room. Each method converts Cluster objects to or from
 * DbCluster with ClusterMapper and passes the call to clusterDao. findPeopleByClusterId also reads
 * peopleDao and maps the result with PeopleMapper. Every method except getAllOb blocks the calling
 * thread until its query finishes; getAllOb returns a stream instead.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.cv.domain.people.entity.Cluster;
import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.repository.ClusterRepository;
import cn.lorriren.repository.persistent.mappers.ClusterMapper;
import cn.lorriren.repository.persistent.mappers.PeopleMapper;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

public class ClusterRepositoryImpl implements ClusterRepository {
    /**
     * The database is fetched from AppDatabase.getDatabase when each instance is built, not
     * injected.
     */
    private AppDatabase db = AppDatabase.getDatabase();

    @Inject
    public ClusterRepositoryImpl(){}

    @Override
    public void insert(List<Cluster> list) {
        List<DbCluster> dbClusters = ClusterMapper.mapToDb(list);
        db.clusterDao().insert(dbClusters);
    }

    @Override
    public long insert(Cluster person) {
        DbCluster dbCluster = ClusterMapper.map(person);
        return db.clusterDao().insert(dbCluster);
    }

    @Override
    public int update(Cluster person) {
        DbCluster dbCluster = ClusterMapper.map(person);
        return db.clusterDao().update(dbCluster);
    }

    @Override
    public List<Cluster> getAll() {
        List<DbCluster> clusters = db.clusterDao().getAll();
        return ClusterMapper.map(clusters);
    }

    @Override
    public Observable<List<Cluster>> getAllOb() {
        // Each list the DAO emits is mapped to domain clusters, and the Flowable is turned into an
        // Observable to fit the interface.
        return db.clusterDao().getAllOb().map(l -> ClusterMapper.map(l)).toObservable();
    }

    @Override
    public People findPeopleByClusterId(int id) {
        // Returns null when either the cluster row or the person row it points to is missing.
        DbCluster cluster =db.clusterDao().getCluster(id);
        if (cluster != null) {
            long people_id = ClusterMapper.map(cluster).getPeopleId();

            DbPeople people = db.peopleDao().getPeople(people_id);

            if (people != null) {
                return PeopleMapper.map(people);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public  List<Long> findFacesByPeople(long people_id) {
        return db.clusterDao().getFaceId(people_id);
    }

    @Override
    public List<Cluster> findClustersByPeople(long people_id) {
        return ClusterMapper.map(db.clusterDao().getClustersByPeople(people_id));
    }

    @Override
    public int getNextClusterId() {
        // An empty table starts at 0. Otherwise the next id is one above the highest, so ids 0, 1
        // and 4 give 5 even though 2 and 3 are unused.
        return getCount() > 0 ? db.clusterDao().maxId() + 1 : 0;
    }

    @Override
    public int getCount() {
        return db.clusterDao().count();
    }

    @Override
    public void deleteAll() {
        db.clusterDao().deleteAll();
    }

    @Override
    public void delete(int clusterId) {
        db.clusterDao().delete(clusterId);
    }
}
