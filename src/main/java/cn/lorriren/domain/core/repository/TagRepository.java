/*
 * Storage contract for Tag records. Reads run synchronously: all tags, the tags of one int type,
 * or one tag by id. The same holds for inserts, updates and deletes, while getAll returns an
 * Observable list.
 */
package cn.lorriren.domain.core.repository;

import cn.lorriren.domain.core.entity.Tag;

import io.reactivex.Observable;

import java.util.List;

public interface TagRepository {
    List<Tag> getTags();

    void insert(List<Tag> tags);

    void insert(Tag tag);

    void deletePeopleTag();

    void deleteAll();

    Observable<List<Tag>> getAll();

    Tag getTag(long tagId);

    void update(Tag tag);

    List<Tag> getTags(int type);

    void delete(long tagId);
}
