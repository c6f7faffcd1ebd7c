/*
 * Converts people clusters between the domain Cluster and the stored DbCluster, as single objects
 * or lists, in both directions.
 */
package cn.lorriren.repository.persistent.mappers;

import androidx.annotation.NonNull;

import cn.lorriren.cv.domain.people.entity.Cluster;
import cn.lorriren.repository.persistent.DbCluster;

import java.util.ArrayList;
import java.util.List;

public class ClusterMapper {
    /**
     * Copies both the cluster id and the owning people id.
     */
    public static DbCluster map(Cluster cluster) {
        DbCluster localCluster = new DbCluster();
        localCluster.id = cluster.getId();
        localCluster.people_id = cluster.getPeopleId();
        return localCluster;
    }

    /**
     * Unlike map(Cluster), this sets only the id, so each DbCluster's people_id stays at its
     * default; output order follows input.
     */
    public static List<DbCluster> mapToDb(List<Cluster> cluster) {
        List<DbCluster> mappedFaceClusterList = new ArrayList<>();
        for (Cluster c : cluster) {
            DbCluster dbCluster = new DbCluster();
            dbCluster.id = c.getId();
            mappedFaceClusterList.add(dbCluster);
        }
        return mappedFaceClusterList;
    }

    /**
     * Caller must pass a non-null row, because its fields are read directly.
     */
    public static Cluster map(@NonNull DbCluster dbCluster) {
        Cluster cluster = new Cluster();
        cluster.setId(dbCluster.id);
        cluster.setPeopleId(dbCluster.people_id);
        return cluster;
    }

    public static List<Cluster> map(List<DbCluster> dbClusters) {
        List<Cluster> clusters = new ArrayList<>();
        for (DbCluster dbCluster : dbClusters) {
            clusters.add(map(dbCluster));
        }
        return clusters;
    }
}
