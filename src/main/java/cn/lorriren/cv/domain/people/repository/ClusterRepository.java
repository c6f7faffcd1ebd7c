/*
 * Declares storage for clusters: bulk and single insert, update, listing once or as an Observable,
 * lookup by cluster id or person id, a next cluster id, the count, and deletion.
 */
package cn.lorriren.cv.domain.people.repository;

import cn.lorriren.cv.domain.people.entity.Cluster;
import cn.lorriren.cv.domain.people.entity.People;

import io.reactivex.Observable;

import java.util.List;

public interface ClusterRepository {

    void insert(List<Cluster> list);

    long insert(Cluster cluster);

    int update(Cluster cluster);

    List<Cluster> getAll();

    Observable<List<Cluster>> getAllOb();

    People findPeopleByClusterId(int id);

    List<Long> findFacesByPeople(long peopleId);

    List<Cluster> findClustersByPeople(long peopleId);

    int getNextClusterId();

    int getCount();

    void deleteAll();

    void delete(int clusterId);
}
