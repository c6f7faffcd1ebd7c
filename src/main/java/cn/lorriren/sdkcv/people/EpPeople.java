package cn.lorriren.sdkcv.people;

/** A recognised person as the engine hands it to the app: id, name, type, photo count, cover. */
public class EpPeople {
    long id;
    String name;
    int type;
    int count;
    EpPeopleCover cover;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public EpPeopleCover getCover() {
        return cover;
    }

    @Override
    public String toString() {
        return "EpPeople{id=" + id + ", name='" + name + "', type=" + type + ", count=" + count
                + ", cover=" + cover + '}';
    }
}
