/*
 * Adapts the face storage layer to the domain FaceRepository: every method reaches the face DAO
 * through the AppDatabase taken at construction and converts between DbFace rows and Face entities
 * with the nested FaceMapper. Writes map domain objects to rows before the DAO call. Reads map
 * rows back to domain objects after it. The observable read applies the same row-to-domain mapping
 * to every list the DAO stream emits.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.utils.ListUtils;
import cn.lorriren.utils.Preconditions;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FaceRepositoryImpl implements FaceRepository {

    /**
     * Set once in the constructor, never reassigned, and shared by every method.
     */
    private AppDatabase db;

    @Inject
    public FaceRepositoryImpl() {
        this.db = AppDatabase.getDatabase();
    }

    @Override
    public void insert(Face face) {
        // A single face is wrapped into one DbFace and handed to the DAO's insertAll, a different
        // DAO method from the list path that upsert uses.
        db.faceDao().insertAll(FaceMapper.map(face));
    }

    @Override
    public void upsert(List<Face> faces) {
        db.faceDao().insert(FaceMapper.mapToDb(faces));
    }

    @Override
    public List<Face> getFaces() {
        return FaceMapper.map(db.faceDao().getAll());
    }


    @Override
    public Observable<List<Face>> getFacesOb() {
        // Each list the DAO stream emits is converted through FaceMapper, so subscribers only ever
        // see domain Face objects, delivered as an RxJava Observable.
        return db.faceDao().getAllOb().map(FaceMapper::map).toObservable();
    }

    @Override
    public List<Face> getFaces(int limit) {
        List<DbFace> rawList = db.faceDao().get(limit);
        return FaceMapper.map(rawList);
    }

    @Override
    public Face getFace(long id) {
        // Only this lookup calls Preconditions.checkOnAsyncThread before touching the database; a
        // missing id yields null because FaceMapper.map(DbFace) passes null through.
        Preconditions.checkOnAsyncThread();
        return FaceMapper.map(db.faceDao().getFace(id));
    }

    @Override
    public List<Face> getFaces(List<Long> ids) {
        // The boxed id list is turned into an array by ListUtils.longListToArray before the DAO
        // call.
        return FaceMapper.map(db.faceDao().getFaces(ListUtils.longListToArray(ids)));
    }

    @Override
    public List<Face> getOrderedFaceByPeople(long peopleId) {
        return FaceMapper.map(db.faceDao().queryOrderedFaceByPeopleId(peopleId));
    }

    @Override
    public int getFacesCount() {
        return db.faceDao().count();
    }


    /**
     * Static conversions between DbFace and Face that copy the same eight fields in both
     * directions (faceId, assetId, feature, region, videoFrame, yaw, pitch, roll); a new column
     * must be added to every method here or it is silently dropped.
     */
    static class FaceMapper {
        static List<DbFace> mapToDb(List<Face> faces) {
            List<DbFace> list = new ArrayList<>();
            // faces must be non-null: a null list throws NullPointerException here, unlike the
            // row-to-domain direction, which tolerates null.
            for (Face face : faces) {
                list.add(map(face));
            }
            return list;
        }

        static DbFace map(Face face) {
            DbFace dbFace = new DbFace();
            dbFace.feature = face.feature;
            dbFace.assetId = face.assetId;
            dbFace.region = face.region;
            dbFace.faceId = face.faceId;
            dbFace.videoFrame = face.videoFrame;
            dbFace.yaw = face.yaw;
            dbFace.pitch = face.pitch;
            dbFace.roll = face.roll;
            return dbFace;
        }

        static List<Face> map(List<DbFace> list) {
            // A null DAO result becomes an empty list, so callers can iterate without a null
            // check.
            if (list == null) {
                return new ArrayList<>();
            }
            List<Face> result = new ArrayList<>();
            for (DbFace dbFace : list) {
                result.add(Face.create(
                        dbFace.faceId,
                        dbFace.assetId,
                        dbFace.feature,
                        dbFace.region,
                        dbFace.videoFrame,
                        dbFace.yaw,
                        dbFace.pitch,
                        dbFace.roll));
            }
            return result;
        }

        static Face map(DbFace dbFace) {
            // Null in, null out: a lookup with no row yields a null Face rather than an exception.
            if (dbFace == null) {
                return null;
            }
            return Face.create(
                    dbFace.faceId,
                    dbFace.assetId,
                    dbFace.feature,
                    dbFace.region,
                    dbFace.videoFrame,
                    dbFace.yaw,
                    dbFace.pitch,
                    dbFace.roll);
        }
    }
}
