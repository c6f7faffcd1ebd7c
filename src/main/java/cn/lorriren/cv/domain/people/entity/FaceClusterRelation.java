/*
 * Pairs one face id with one cluster id, the same two values that create(long, int) sets on a
 * Face.
 */
package cn.lorriren.cv.domain.people.entity;

public class FaceClusterRelation {
    public long faceId;
    public int clusterId;

    public static FaceClusterRelation create(long faceId, int clusterId) {
        FaceClusterRelation faceClusterRelation = new FaceClusterRelation();
        faceClusterRelation.faceId = faceId;
        faceClusterRelation.clusterId = clusterId;
        return faceClusterRelation;
    }
}
