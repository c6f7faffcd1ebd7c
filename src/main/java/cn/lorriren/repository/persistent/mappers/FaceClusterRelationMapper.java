/*
 * Converts face-to-cluster links between FaceClusterRelation and DbFaceCluster rows, and extracts
 * the face ids from stored links.
 */
package cn.lorriren.repository.persistent.mappers;

import cn.lorriren.cv.domain.people.entity.FaceClusterRelation;
import cn.lorriren.repository.persistent.DbFaceCluster;

import java.util.ArrayList;
import java.util.List;

public class FaceClusterRelationMapper {
    public static DbFaceCluster map(FaceClusterRelation relation) {
        DbFaceCluster faceCluster = new DbFaceCluster();
        faceCluster.faceId = relation.faceId;
        faceCluster.clusterId = relation.clusterId;
        return faceCluster;
    }

    /**
     * Returns an array the same length as the list, with element i built from relation i; an empty
     * list yields a zero-length array.
     */
    public static DbFaceCluster[] map(List<FaceClusterRelation> relations) {
        DbFaceCluster[] clusters = new DbFaceCluster[relations.size()];
        for (int i = 0; i < relations.size(); i++) {
            DbFaceCluster cluster = new DbFaceCluster();
            cluster.faceId = relations.get(i).faceId;
            cluster.clusterId = relations.get(i).clusterId;
            clusters[i] = cluster;
        }
        return clusters;
    }

    /**
     * Face ids keep row order, and a face that appears in several rows appears several times.
     */
    public static List<Long> mapToFaceIds(List<DbFaceCluster> faceCluster) {
        List<Long> faceIdList = new ArrayList<>();
        for (DbFaceCluster cluster : faceCluster) {
            faceIdList.add(cluster.faceId);
        }
        return faceIdList;
    }
}
