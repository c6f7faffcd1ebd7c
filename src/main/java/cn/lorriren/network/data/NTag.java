package cn.lorriren.network.data;

/** A cloud album (tag): id, name, cover, asset count and where it comes from. */
public class NTag extends NData {
    public long id;
    public String name;
    public String cover_url;
    public int count;
    public int source;

    @Override
    public String toString() {
        return "NTag{id=" + id + ", name='" + name + "', count=" + count + ", source=" + source + '}';
    }
}
