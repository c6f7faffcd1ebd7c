/*
 * Storage contract for AssetEntryRelation records: add one relation or a batch, and read every
 * stored relation back as a list.
 */
package cn.lorriren.domain.core.repository;

import cn.lorriren.domain.core.entity.AssetEntryRelation;

import java.util.List;

public interface AssetEntryRelationRepository {
    void insert(AssetEntryRelation r);
    void insert(List<AssetEntryRelation> r);
    List<AssetEntryRelation> getAll();

}
