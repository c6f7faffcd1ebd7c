/*
 * Room entity mapping a file path to an asset uid. The path is the primary key, so each path
 * points to at most one asset, while one asset may have several paths.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DbFileAssetMap {
    @PrimaryKey
    @NonNull
    public String filePath;
    public String assetUid;

    public DbFileAssetMap() {
    }

    public DbFileAssetMap(String filePath, String assetUid) {
        this.filePath = filePath;
        this.assetUid = assetUid;
    }

    public String toString() {
        return super.toString() + "|filePath:" + filePath + "|assetUid:" + assetUid;
    }
}
