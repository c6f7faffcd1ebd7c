/*
 * Album record whose create() fills only uid, with a random UUID string, and leaves name null and
 * count at zero.
 */
package cn.lorriren.domain.core.entity;

import java.util.UUID;

public class Album {
    public String name;
    public int count;
    public String uid;

    public static Album create() {
        Album a = new Album();
        a.uid = UUID.randomUUID().toString();
        return a;
    }
}
