/*
 * Room entity for a tag, the parent table that DbPeople and DbTagAsset reference by tag_id.
 */
package cn.lorriren.repository.persistent;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 标签表
 */
@Entity
public class DbTag {

    @PrimaryKey
    long tag_id;
    int type;
    String name;

}
