/*
 * Room entity for a moment keyed by a non-null id, with times, title, type, priority and a
 * List<String> of asset ids that needs a list converter such as DataConverter's to be stored as
 * one column.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

@Entity
public class DbMoment {
    @PrimaryKey
    @NonNull
    public String id;
    public long createTime;
    public long updateTime;
    public long lastedContentTime;
    public String title;
    public int type;
    public int priority;

    public List<String> assets = new ArrayList<>();
}
