package cn.lorriren.cv.domain.people.entity;

import cn.lorriren.domain.core.entity.AssetQuery;

/** Which people to list: those with at least minCount photos among the assets of assetQuery. */
public class PeopleQuery {
    private int minCount;
    private AssetQuery assetQuery = AssetQuery.create();

    public static PeopleQuery create() {
        return new PeopleQuery();
    }

    public PeopleQuery minCount(int minCount) {
        this.minCount = minCount;
        return this;
    }

    public PeopleQuery assetQuery(AssetQuery assetQuery) {
        this.assetQuery = assetQuery;
        return this;
    }

    public int getMinCount() {
        return minCount;
    }

    public AssetQuery getAssetQuery() {
        return assetQuery;
    }
}
