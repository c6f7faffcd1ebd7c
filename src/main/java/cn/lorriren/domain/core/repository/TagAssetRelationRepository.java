/*
 * Storage contract for tag-asset links. Reads return Observables: all links, the tag ids of one
 * asset, or the asset ids of one tag. Inserts and deletes run synchronously and cover one link, a
 * batch, a delete-all, or removal by tag id.
 */
package cn.lorriren.domain.core.repository;

import cn.lorriren.domain.core.entity.TagAssetRelation;

import io.reactivex.Observable;

import java.util.List;

public interface TagAssetRelationRepository {
    Observable<List<TagAssetRelation>> getAll();

    void insert(TagAssetRelation relation);

    void insert(List<TagAssetRelation> relations);

    void delete(TagAssetRelation relation);

    Observable<List<Long>> getTagByAsset(String asset);

    Observable<List<String>> getAssetByTag(long tag);

    void deleteAll();

    void deleteTag(Long tagId);
}
