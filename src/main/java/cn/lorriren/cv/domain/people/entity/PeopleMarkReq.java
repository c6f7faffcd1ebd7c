package cn.lorriren.cv.domain.people.entity;

/**
 * A user's correction of a person: a new name, marking it as the user ("me"), or merging it into
 * another person.
 */
public class PeopleMarkReq {
    public final long peopleId;
    public String name;
    public boolean isMe;
    public long mergeToPeopleId;

    private PeopleMarkReq(long peopleId) {
        this.peopleId = peopleId;
    }

    public static PeopleMarkReq rename(long peopleId, String name) {
        PeopleMarkReq req = new PeopleMarkReq(peopleId);
        req.name = name;
        return req;
    }

    public static PeopleMarkReq markMe(long peopleId) {
        PeopleMarkReq req = new PeopleMarkReq(peopleId);
        req.isMe = true;
        return req;
    }

    public static PeopleMarkReq merge(long peopleId, long toPeopleId) {
        PeopleMarkReq req = new PeopleMarkReq(peopleId);
        req.mergeToPeopleId = toPeopleId;
        return req;
    }
}
