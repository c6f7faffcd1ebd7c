/*
 * Room join table linking faces to clusters, with the pair faceId and clusterId as composite
 * primary key. Deleting or renumbering a DbCluster id cascades to these rows, while faceId has no
 * foreign key.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Entity;
import androidx.room.ForeignKey;

@Entity(primaryKeys = {"faceId", "clusterId"},
        foreignKeys = {@ForeignKey(
                entity = DbCluster.class,
                parentColumns = "id",
                childColumns = "clusterId",
                onDelete = ForeignKey.CASCADE,
                onUpdate = ForeignKey.CASCADE)})
public class DbFaceCluster {
    public long faceId;
    public int clusterId;

    @Override
    public String toString() {
        return "DbFaceCluster{" +
                "faceId=" + faceId +
                ", clusterId=" + clusterId +
                '}';
    }
}
