package cn.lorriren.cv.domain.people.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of faces of one person. faceIds, replaceClusters and inheritPeople are working state of
 * a clustering pass; only id and peopleId are stored.
 */
public class Cluster {
    private int id;
    private long peopleId;
    public List<Long> faceIds = new ArrayList<>();
    public List<Cluster> replaceClusters = new ArrayList<>();
    public People inheritPeople;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    @Override
    public String toString() {
        return "Cluster{id=" + id + ", peopleId=" + peopleId + ", faces=" + faceIds.size() + '}';
    }
}
