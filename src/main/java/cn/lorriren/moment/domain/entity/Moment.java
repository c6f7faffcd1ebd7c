/*
 * A moment: the metadata it inherits from MomentMeta plus a list of asset strings, a priority and
 * three timestamps. The constructor passes the metadata to the parent constructor and sets
 * createTime to the given updateTime, so a new moment starts with both equal. The assets list
 * starts empty and callers fill it through the public field or getAssets.
 */
package cn.lorriren.moment.domain.entity;

import java.util.ArrayList;
import java.util.List;

public class Moment extends MomentMeta {
    public List<String> assets = new ArrayList<>();

    public int priority;
    public long createTime;
    public long updateTime;
    public long lastedContentTime;

    public Moment(MomentMeta momentMeta,
                  int priority,
                  long updateTime,
                  long lastedContentTime) {
        super(momentMeta);
        this.priority = priority;
        this.updateTime = updateTime;
        this.lastedContentTime = lastedContentTime;
        this.createTime = updateTime;
    }

    public List<String> getAssets() {
        return assets;
    }

    public int getPriority() {
        return priority;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getLastedContentTime() {
        return lastedContentTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        // Prints only the number of assets, not the asset strings themselves.
        return "Moment:"
                + "id:" + id
                + "|title:" + title
                + "|type:" + type
                + "|priority:" + priority
                + "|createTime:" + createTime
                + "|updateTime:" + updateTime
                + "|assets:" + assets.size();
    }
}
