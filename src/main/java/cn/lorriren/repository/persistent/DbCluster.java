/*
 * Room entity for a face cluster, each tied to one DbPeople row through people_id. Deleting that
 * person deletes its clusters by cascade, and the people_id index serves that lookup.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = {@Index(value = "people_id")},
        foreignKeys = {
                @ForeignKey(
                        entity = DbPeople.class,
                        parentColumns = "id",
                        childColumns = "people_id",
                        onDelete = ForeignKey.CASCADE)})
public class DbCluster {
    @NonNull
    @PrimaryKey
    public int id;
    @NonNull
    public long people_id;
}
