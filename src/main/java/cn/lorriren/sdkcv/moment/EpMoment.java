/*
 * Read-only view that pairs one Moment with the asset entries resolved for it. Every getter except
 * getAssets delegates straight to the wrapped Moment, so the values always reflect that object's
 * current state.
 */
package cn.lorriren.sdkcv.moment;

import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.moment.domain.entity.Moment;

import java.util.List;

public class EpMoment {

    private Moment moment;
    private List<AssetEntry> assets;

    public EpMoment(Moment moment, List<AssetEntry> assets) {
        this.moment = moment;
        this.assets = assets;
    }

    public String getId() {
        return moment.getId();
    }

    public String getTitle() {
        return moment.getTitle();
    }

    public int getType() {
        return moment.getType();
    }

    /**
     * Returns the same list reference that was passed to the constructor, so the caller and this
     * object share any later changes to it.
     */
    public List<AssetEntry> getAssets() {
        return assets;
    }

    public int getPriority() {
        return moment.getPriority();
    }

    public long getUpdateTime() {
        return moment.getUpdateTime();
    }

    public long getLastedContentTime() {
        return moment.getLastedContentTime();
    }

    public long getCreateTime() {
        return moment.getCreateTime();
    }
}
