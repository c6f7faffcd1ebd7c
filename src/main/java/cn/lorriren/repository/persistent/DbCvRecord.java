/*
 * Room entity keyed by assetId that stores four boolean flags for one asset, each false until set.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DbCvRecord {
    public boolean isBitmapDecodeNull = false;
    public boolean isRecognize = false;
    public boolean isPorn = false;
    public boolean isSimilarity = false;
    @NonNull
    @PrimaryKey
    public String assetId;
}
