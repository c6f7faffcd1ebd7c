/*
 * Records one edit as a subject, made of a type and an id, plus an action string and a value
 * string.
 */
package cn.lorriren.domain.core.entity;

public class Change {

    public static final int SUBJECT_ASSET = 1;
    public static final int SUBJECT_PEOPLE = 2;
    public Change(int subjectType, long subjectId, String action, String value) {

        // The subject type is meant to be SUBJECT_ASSET or SUBJECT_PEOPLE; the value is not
        // checked.
        this.subject = new ChangeSubject(subjectType, subjectId);
        this.action = action;
        this.value = value;
    }


    public ChangeSubject subject;

    public String action;

    public String value;
}
