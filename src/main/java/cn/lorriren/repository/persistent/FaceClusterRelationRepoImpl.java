/*
 * Implements FaceClusterRelationRepository on top of Room. Domain FaceClusterRelation lists are
 * turned into DbFaceCluster rows, and rows back into face ids, through FaceClusterRelationMapper.
 * Each call goes to the DAO of the database singleton fetched in the constructor.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.cv.domain.people.entity.FaceClusterRelation;
import cn.lorriren.cv.domain.people.repository.FaceClusterRelationRepository;
import cn.lorriren.repository.persistent.mappers.FaceClusterRelationMapper;
import cn.lorriren.utils.LogUtils;

import java.util.List;

import javax.inject.Inject;

public class FaceClusterRelationRepoImpl implements FaceClusterRelationRepository {

    private static final String TAG = "FaceClusterRelationRepoImpl";
    private AppDatabase db;

    @Inject
    public FaceClusterRelationRepoImpl() {
        // The database is taken at construction rather than injected, so it stays fixed for this
        // object's lifetime.
        db = AppDatabase.getDatabase();
    }

    @Override
    public void upsert(List<FaceClusterRelation> relations) {
        // A null list is logged and ignored, not passed to the mapper.
        if (relations == null) {
            LogUtils.e(TAG, "invoke upsert() but params: relations is null");
            return;
        }
        DbFaceCluster[] dbFaceClusters = FaceClusterRelationMapper.map(relations);
        db.faceClusterRelationDao().upsert(dbFaceClusters);
    }

    @Override
    public int getClusterIdByFaceId(long faceId) {
        DbFaceCluster relation = db.faceClusterRelationDao().getClusterIdByFaceId(faceId);
        if (relation == null) {
            // -1 is returned when the face has no cluster row, since the method cannot return
            // null.
            return -1;
        }
        return relation.clusterId;
    }

    @Override
    public List<Long> getFaceIdByClusterId(int clusterId) {
        List<DbFaceCluster> relations = db.faceClusterRelationDao().getFaceIdsByClusterId(clusterId);
        // An empty relation list from the DAO is handed to the mapper as is; there is no null case
        // here.
        return FaceClusterRelationMapper.mapToFaceIds(relations);
    }

    @Override
    public void deleteAll() {
        db.faceClusterRelationDao().deleteAll();
    }
}
