/*
 * Turns domain TagAssetRelation objects into DbTagAsset rows for TagAssetDao and turns rows back
 * into domain objects. Every method works on the database returned by AppDatabase.getDatabase()
 * when the object is built. Writes run at once on the calling thread. Reads turn the DAO's
 * Flowables into Observables that emit a fresh list whenever the link table changes.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.domain.core.entity.TagAssetRelation;
import cn.lorriren.domain.core.repository.TagAssetRelationRepository;
import cn.lorriren.repository.persistent.mappers.TagAssetRelationMapper;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class TagAssetRelationRepositoryImpl implements TagAssetRelationRepository {
   private AppDatabase db = AppDatabase.getDatabase();

   @Inject
   public TagAssetRelationRepositoryImpl() {
   }

   public void insert(TagAssetRelation relation) {
      this.db.tagAssetDao().insertAll(new DbTagAsset(relation.tagId, relation.assetId));
   }

   /**
    * The list is copied into an array because insertAll takes varargs; the whole batch is
    * therefore written in one transaction, and an empty list inserts nothing.
    */
   public void insert(List<TagAssetRelation> relations) {
      ArrayList dbAssets = new ArrayList();
      Iterator iterator = relations.iterator();

      while(iterator.hasNext()) {
         TagAssetRelation relation = (TagAssetRelation)iterator.next();
         dbAssets.add(new DbTagAsset(relation.tagId, relation.assetId));
      }

      DbTagAsset[] assets = new DbTagAsset[dbAssets.size()];
      dbAssets.toArray(assets);
      this.db.tagAssetDao().insertAll(assets);
      // Logs the number of relations passed in, not the number of rows actually changed.
      LogUtils.d("xxx", "TagAssetRelation.insert:" + relations.size());
   }

   public Observable<List<String>> getAssetByTag(long tagId) {
      return this.db.tagAssetDao().getByTag(tagId).toObservable();
   }

   public Observable<List<Long>> getTagByAsset(String assetId) {
      return this.db.tagAssetDao().getByAsset(assetId).toObservable();
   }

   public Observable<List<TagAssetRelation>> getAll() {
      // Each emission of DbTagAsset rows is mapped to domain relations before it reaches
      // subscribers.
      return this.db.tagAssetDao().getAll().map((list) -> {
         return TagAssetRelationMapper.map(list);
      }).toObservable();
   }

   /**
    * The row to delete is matched on both tagId and assetId.
    */
   public void delete(TagAssetRelation relation) {
      this.db.tagAssetDao().delete(new DbTagAsset(relation.tagId, relation.assetId));
   }

   public void deleteAll() {
      this.db.tagAssetDao().deleteAll();
   }

   public void deleteTag(Long tagId) {
      this.db.tagAssetDao().deleteTag(tagId);
   }
}
