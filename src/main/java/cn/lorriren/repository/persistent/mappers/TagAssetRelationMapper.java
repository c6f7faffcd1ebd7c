/*
 * Turns stored tag-asset link rows into domain TagAssetRelation objects, singly or as a list.
 */
package cn.lorriren.repository.persistent.mappers;

import cn.lorriren.domain.core.entity.TagAssetRelation;
import cn.lorriren.repository.persistent.DbTagAsset;

import java.util.ArrayList;
import java.util.List;

public class TagAssetRelationMapper {

    public static TagAssetRelation map(DbTagAsset ta) {
        return new TagAssetRelation(ta.tag_id, ta.asset_id);
    }

    /**
     * Output keeps input order; empty input gives an empty list.
     */
    public static List<TagAssetRelation> map(List<DbTagAsset> ta_s) {
        List<TagAssetRelation> r = new ArrayList<>();

        for (DbTagAsset ta : ta_s) {
            r.add(map(ta));
        }
        return r;
    }
}
