/*
 * Room entity for one media asset, keyed by a non-null uid and indexed on taken so that queries
 * ordering by capture time can use the index. Its sync flags come from DbSyncItemState, and the
 * state constructor copies only what that parent copies.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import cn.lorriren.domain.core.entity.SyncItemState;

import java.text.SimpleDateFormat;
import java.util.Date;

@Entity(indices = {@Index("taken")})
public class DbAsset extends DbSyncItemState {
    @PrimaryKey
    @NonNull
    public String uid;
    public int type;
    // Milliseconds since the epoch, as toString passes it straight to new Date for formatting.
    public long taken;
    public String mime;
    public double latitude;
    public double longitude;
    public int orientation;

    public int width;
    public int height;

    public String res_uid;
    public long res_size;
    public float qualityScore;
    public float totalScore;
    public float sharpnessScore;
    public float faceScore;
    public boolean isPorn;
    public boolean hasBigBrother;
    public long similarId;
    public String locationId;

    public DbAsset() {
    }

    public DbAsset(SyncItemState state) {
        super(state);
    }

    public String toString() {
        SimpleDateFormat formatter = new SimpleDateFormat();
        return super.toString()
                + "|res:" + res_uid + " " + res_size
                + "|taken:" + formatter.format(new Date(taken));
    }
}
