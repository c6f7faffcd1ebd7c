/*
 * Identifies what a Change targets, by a numeric type and a long id.
 */
package cn.lorriren.domain.core.entity;

public class ChangeSubject {

    public static final int TYPE_ASSET = 1;


    public ChangeSubject(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public int type;
    public long id;
}
