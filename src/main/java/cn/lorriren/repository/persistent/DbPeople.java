/*
 * Room entity for a person, linked to a DbTag through tag_id, so deleting or changing that tag
 * cascades to this row. DbCluster rows that point at this id are removed in turn on delete.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 人物
 */
@Entity(foreignKeys = {@ForeignKey(entity = DbTag.class,
        parentColumns = "tag_id",
        childColumns = "tag_id",
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE)}, indices = {@Index(value = "tag_id")})
public class DbPeople {

    @PrimaryKey
    public long id;
    public int type;
    public int count;
    public String name;
    public long face_id;
    public long tag_id;
}
