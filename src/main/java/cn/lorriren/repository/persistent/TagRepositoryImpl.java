/*
 * Maps between domain Tag objects and DbTag rows, and runs TagDao calls on the database taken from
 * AppDatabase.getDatabase(). Every method except getAll runs synchronously on the calling thread,
 * while getAll returns an Observable that re-emits the mapped list whenever the tag table changes.
 * The nested TagMapper copies id, name and type in both directions.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.domain.core.entity.Tag;
import cn.lorriren.domain.core.repository.TagRepository;
import cn.lorriren.utils.ListUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class TagRepositoryImpl implements TagRepository {
   AppDatabase db = AppDatabase.getDatabase();

   @Inject
   public TagRepositoryImpl() {
   }

   /**
    * A null tag is ignored rather than passed to the DAO.
    */
   public void insert(Tag tag) {
      if (tag != null) {
         DbTag dbTag = TagRepositoryImpl.TagMapper.map(tag);
         this.db.tagDao().insert(dbTag);
      }

   }

   public void update(Tag tag) {
   }

   /**
    * Returns null when no tag has this id, because the DAO returns null and the mapper keeps it.
    */
   public Tag getTag(long tagId) {
      DbTag dbTag = this.db.tagDao().getTag(tagId);
      return TagRepositoryImpl.TagMapper.map(dbTag);
   }

   public List<Tag> getTags(List<Long> tagIds) {
      ArrayList result = new ArrayList();
      // When ListUtils.isEmpty reports the list empty, the query is skipped and an empty list
      // comes back.
      if (!ListUtils.isEmpty(tagIds)) {
         long[] ids = ListUtils.longListToArray(tagIds);
         List dbTags = this.db.tagDao().getTags(ids);
         List tags = TagRepositoryImpl.TagMapper.map(dbTags);
         result.addAll(tags);
      }

      return result;
   }

   public Observable<List<Tag>> getAll() {
      return this.db.tagDao().getAllOb().map((list) -> {
         return TagRepositoryImpl.TagMapper.map(list);
      }).toObservable();
   }

   public void delete(long tagId) {
      this.db.tagDao().delete(tagId);
   }

   public void deleteAll() {
      this.db.tagDao().deleteAll();
   }

   // tags of type 1 are the people tags
   public void deletePeopleTag() {
      this.db.tagDao().deleteTags(1);
   }

   /**
    * The list is converted and inserted in a single DAO call, so tags whose key already exists are
    * skipped by the DAO's IGNORE rule.
    */
   public void insert(List<Tag> tags) {
      List dbTags = TagRepositoryImpl.TagMapper.mapToDb(tags);
      this.db.tagDao().insert(dbTags);
   }

   public List<Tag> getTags(int type) {
      List dbTags = this.db.tagDao().getAll(type);
      return TagRepositoryImpl.TagMapper.map(dbTags);
   }

   public List<Tag> getTags() {
      List dbTags = this.db.tagDao().getAll();
      return TagRepositoryImpl.TagMapper.map(dbTags);
   }

   /**
    * Converts between domain Tag objects and DbTag rows, copying id, name and type field for
    * field.
    */
   static class TagMapper {
      static DbTag map(Tag tag) {
         if (tag == null) {
            return null;
         } else {
            DbTag dbTag = new DbTag();
            dbTag.tag_id = tag.id;
            dbTag.name = tag.name;
            dbTag.type = tag.type;
            return dbTag;
         }
      }

      static List<Tag> map(List<DbTag> dbTags) {
         ArrayList tags = new ArrayList();
         Iterator iterator = dbTags.iterator();

         while(iterator.hasNext()) {
            DbTag dbTag = (DbTag)iterator.next();
            Tag tag = Tag.create(dbTag.tag_id, dbTag.name, dbTag.type);
            tags.add(tag);
         }

         return tags;
      }

      /**
       * A null row becomes a null Tag, so a missing lookup result passes through unchanged.
       */
      static Tag map(DbTag dbTag) {
         Tag tag;
         if (dbTag != null) {
            tag = Tag.create(dbTag.tag_id, dbTag.name, dbTag.type);
         } else {
            tag = null;
         }

         return tag;
      }

      static List<DbTag> mapToDb(List<Tag> tags) {
         ArrayList dbTags = new ArrayList();
         Iterator iterator = tags.iterator();

         while(iterator.hasNext()) {
            Tag tag = (Tag)iterator.next();
            DbTag dbTag = new DbTag();
            dbTag.tag_id = tag.id;
            dbTag.name = tag.name;
            dbTag.type = tag.type;
            dbTags.add(dbTag);
         }

         return dbTags;
      }
   }
}
