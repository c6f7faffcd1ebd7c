package cn.lorriren.cv.domain.people.entity;

import cn.lorriren.domain.core.entity.AssetEntry;

/** The face that shows a person: its box and the photo it is in. */
public class PeopleCover {
    public final Region region;
    public final AssetEntry entry;

    public PeopleCover(Region region, AssetEntry entry) {
        this.region = region;
        this.entry = entry;
    }
}
