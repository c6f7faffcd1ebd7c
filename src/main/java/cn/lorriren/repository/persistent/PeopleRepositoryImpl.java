/*
 * Serves the People domain type from the DBPEOPLE table through the people DAO, using PeopleMapper
 * to convert rows in both directions. Reads come back as mapped lists, a single person, or an
 * Observable built from the DAO's Flowable. Asset ids, deletes and face updates pass through
 * without conversion.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.repository.persistent.mappers.PeopleMapper;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

public class PeopleRepositoryImpl implements PeopleRepository {
    /**
     * The shared database instance is fetched once in the constructor and used by every method.
     */
    private AppDatabase db;

    @Inject
    public PeopleRepositoryImpl() {
        db = AppDatabase.getDatabase();
    }

    @Override
    public Observable<List<People>> getAllOb() {
        // Each Flowable emission is mapped to domain objects, so subscribers receive a new list
        // every time the table changes.
        return db.peopleDao().getAllOb().map(PeopleMapper::mapAll).toObservable();
    }

    @Override
    public List<People> getAll() {
        return PeopleMapper.mapAll(db.peopleDao().getAll());
    }

    @Override
    public People getPeople(long id) {
        // The DAO returns null when no row has this id, and that null is passed on to
        // PeopleMapper.map.
        return PeopleMapper.map(db.peopleDao().getPeople(id));
    }

    @Override
    public List<People> getPeopleByType(int type) {
        return PeopleMapper.mapAll(db.peopleDao().getPeopleByType(type));
    }

    @Override
    public List<String> getPeopleAssets(long id){
        return db.peopleDao().getPeopleAssets(id);
    }

    @Override
    public long insert(People people) {
        // A null person is not inserted, and 0 is returned in place of a row id.
        if (people == null) {
            return 0;
        }
        return db.peopleDao().insert(PeopleMapper.map(people));

    }

    @Override
    public int update(People people) {
        return db.peopleDao().update(PeopleMapper.map(people));

    }

    @Override
    public void deleteAll() {
        db.peopleDao().deleteAll();
    }

    @Override
    public void delete(Long peopleId) {
        db.peopleDao().delete(peopleId);
    }

    @Override
    public int updatePeopleFace(long peopleId, long assetId) {
        // assetId is passed as the DAO's faceId argument, so its value is written to the face_id
        // column.
        return db.peopleDao().updatePeopleFace(peopleId, assetId);
    }
}
