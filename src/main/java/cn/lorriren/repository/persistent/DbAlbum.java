/*
 * Room entity for an album row keyed by a non-null string uid, with name and count; toString
 * appends them to Object's default text.
 */
package cn.lorriren.repository.persistent;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class DbAlbum {
    @PrimaryKey
    @NonNull
    public String uid;
    public String name;
    public int count;

    public String toString() {
        return super.toString() + "|DbAlbum:" + uid + "|name:" + name + "|count:" + count;
    }
}
