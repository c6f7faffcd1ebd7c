/*
 * Stores and reads links between asset entries and assets through the file-asset DAO of
 * AppDatabase. Each AssetEntryRelation is converted to a DbFileAssetMap on the way in, and each
 * DbFileAssetMap back to an AssetEntryRelation on the way out.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.domain.core.entity.AssetEntryRelation;
import cn.lorriren.domain.core.repository.AssetEntryRelationRepository;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AssetEntryRelationRepositoryImpl implements AssetEntryRelationRepository {

    private AppDatabase db;

    @Inject
    public AssetEntryRelationRepositoryImpl() {
        // Gets the database from AppDatabase.getDatabase(), so the @Inject constructor needs no
        // arguments.
        this.db = AppDatabase.getDatabase();
    }

    @Override
    public void insert(AssetEntryRelation item) {
        db.fileAssetDao().insertAll(new DbFileAssetMap(item.assetEntryId, item.assetId));
    }

    @Override
    public void insert(List<AssetEntryRelation> items) {
        List<DbFileAssetMap> relations = new ArrayList<>();
        for (AssetEntryRelation item : items) {
            relations.add(new DbFileAssetMap(item.assetEntryId, item.assetId));
        }
        // The list is copied into an exactly sized array because insertAll takes varargs; an empty
        // input list produces an insertAll call with an empty array.
        DbFileAssetMap[] insertItems = new DbFileAssetMap[relations.size()];
        relations.toArray(insertItems);
        db.fileAssetDao().insertAll(insertItems);
    }

    @Override
    public List<AssetEntryRelation> getAll() {
        List<DbFileAssetMap> items = db.fileAssetDao().getAll();
        List<AssetEntryRelation> relations = new ArrayList<>();
        for (DbFileAssetMap item : items) {
            // filePath and assetUid are passed in the same order that the inserts supply
            // assetEntryId and assetId, so a stored pair reads back in the same order.
            relations.add(new AssetEntryRelation(item.filePath, item.assetUid));
        }

        return relations;
    }
}
