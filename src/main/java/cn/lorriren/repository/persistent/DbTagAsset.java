/*
 * Room join table linking tags to assets. The pair tag_id and asset_id is the primary key, so a
 * tag is attached to a given asset at most once. Rows follow their DbTag on delete or id change,
 * and the tag_id index serves those cascades.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

@Entity(foreignKeys = {@ForeignKey(entity = DbTag.class,
        parentColumns = "tag_id",
        childColumns = "tag_id",
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE)}, primaryKeys = {"tag_id", "asset_id"},
        indices = {@Index(value = "tag_id")})
public class DbTagAsset {
    public long tag_id;
    @NonNull
    public String asset_id;

    public DbTagAsset(long tag_id, @NonNull String asset_id) {
        this.tag_id = tag_id;
        this.asset_id = asset_id;
    }

    public String toString() {
        return super.toString() + "|tag_id:" + tag_id + "|asset_id:" + asset_id;
    }
}
