package cn.lorriren.moment.domain.entity;

/** What a template's meta query says about a moment: its id, type and title. */
public class MomentMeta {
    public String id;
    public int type;
    public String title;

    public MomentMeta() {
    }

    public MomentMeta(MomentMeta meta) {
        if (meta != null) {
            this.id = meta.id;
            this.type = meta.type;
            this.title = meta.title;
        }
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "MomentMeta{id='" + id + "', type=" + type + ", title='" + title + "'}";
    }
}
