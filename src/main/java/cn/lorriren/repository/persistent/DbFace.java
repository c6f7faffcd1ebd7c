/*
 * Room entity for one detected face, keyed by faceId. Feature and Region are embedded, so their
 * fields become columns of this same table rather than separate rows.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import cn.lorriren.cv.domain.people.entity.Feature;
import cn.lorriren.cv.domain.people.entity.Region;

@Entity
public class DbFace {

    @NonNull
    @PrimaryKey
    public long faceId;

    @Embedded
    public Feature feature;

    @Embedded
    public Region region;

    /**
     * Stored under the column name asset_id, which FaceDao's queries join against DbAsset.uid;
     * renaming the column breaks those queries.
     */
    @ColumnInfo(name = "asset_id")
    public String assetId;
    public long videoFrame;

    public float yaw;
    public float pitch;
    public float roll;


    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DbFace{");
        sb.append("faceId=").append(faceId);
        sb.append(", feature=").append(feature);
        sb.append(", region=").append(region);
        sb.append(", assetId='").append(assetId).append('\'');
        sb.append(", videoFrame=").append(videoFrame);
        sb.append(", yaw=").append(yaw);
        sb.append(", pitch=").append(pitch);
        sb.append(", roll=").append(roll);
        sb.append('}');
        return sb.toString();
    }
}
