/*
 * Declares storage for people: listing all once, as an Observable or by type, lookup by id, a
 * person's asset ids, insert, update, deletion, and updating a person's face id.
 */
package cn.lorriren.cv.domain.people.repository;

import cn.lorriren.cv.domain.people.entity.People;

import io.reactivex.Observable;

import java.util.List;

public interface PeopleRepository {

    Observable<List<People>> getAllOb();

    List<People> getAll();

    People getPeople(long id);

    List<People> getPeopleByType(int type);

    /** Ids of the assets that hold a face of this person. */
    List<String> getPeopleAssets(long id);

    long insert(People people);

    int update(People people);

    void deleteAll();

    void delete(Long peopleId);

    int updatePeopleFace(long peopleId, long faceId);
}
