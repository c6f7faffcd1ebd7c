/*
 * Contract for the face-to-cluster mapping: wipe it, bulk upsert it, and look it up from face to
 * cluster or from cluster to faces.
 */
package cn.lorriren.cv.domain.people.repository;

import cn.lorriren.cv.domain.people.entity.FaceClusterRelation;

import java.util.List;

public interface FaceClusterRelationRepository {

    /**
     * Implicitly static final, so -1 is one fixed sentinel for every implementation.
     */
    int INVALID_CLUSTER_ID = -1;

    void deleteAll();

    void upsert(List<FaceClusterRelation> faceClusterRelationList);

    int getClusterIdByFaceId(long faceId);

    //find faceId list to which a cluster associates
    List<Long> getFaceIdByClusterId(int clusterId);
}
