/*
 * Keeps in-memory lookup tables of tags by id and of tag ids per asset, fed by two repository
 * streams that it starts watching on first use. Each emission rebuilds the matching table. The
 * relation table is swapped in as a whole and followed by an update event carrying the number of
 * assets that have tags, which callers can treat as a cue to query again. Queries start the
 * watchers if needed, and they can return null or false until the first emissions arrive.
 */
package cn.lorriren.domain.core.model;

import cn.lorriren.domain.core.entity.Tag;
import cn.lorriren.domain.core.entity.TagAssetRelation;
import cn.lorriren.domain.core.repository.TagAssetRelationRepository;
import cn.lorriren.domain.core.repository.TagRepository;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TagStore {
    private static final String TAG = "TagStore";

    /**
     * Replaced as a whole by updateRelations; volatile makes the new map visible to readers on
     * other threads as soon as it is assigned.
     */
    private volatile Map<String, Set<Long>> assetTags = new ConcurrentHashMap<>();
    /**
     * Emits the count of assets with at least one tag, not the changes themselves; the latest
     * count replays to new subscribers.
     */
    private Subject<Integer> subject = BehaviorSubject.create();

    /**
     * Unlike assetTags, this map is cleared and refilled in place, so a lookup during updateTags
     * can miss a tag that is still present.
     */
    private Map<Long, Tag> tagMap = new ConcurrentHashMap<>();

    private volatile boolean inited;
    private TagAssetRelationRepository tagAssetRelationRepository;
    private TagRepository tagRepository;

    @Inject
    public TagStore(TagAssetRelationRepository tagAssetRelationRepository, TagRepository tagRepository) {
        this.tagAssetRelationRepository = tagAssetRelationRepository;
        this.tagRepository = tagRepository;
    }

    public Observable<Integer> getUpdate() {
        init();
        return subject;
    }

    /**
     * Returns false both for an asset with no tags and before the relations have loaded.
     */
    public boolean assetHasTag(String assetId, long tagId) {
        init();
        Set<Long> tags = assetTags.get(assetId);
        if (tags == null) return false;

        return tags.contains(tagId);
    }

    /**
     * Null means there is no relation for this asset, or none has loaded yet.
     */
    public Set<Long> getAssetTags(String assetId) {
        init();
        return assetTags.get(assetId);
    }

    public Tag getTagById(long id) {
        init();
        return tagMap.get(id);
    }

    /**
     * Starts both watchers on the first query; later calls return at once.
     */
    private void init() {
        if (inited) return;

        inited = true;

        observeTags();
        observeRelations();
    }

    private void observeTags() {
        Observable<List<Tag>> tagObservable = tagRepository.getAll();
        // The first list passes through at once so the table fills without delay. Later lists are
        // reduced to the last one in each one-second window, so lists arriving 0.1, 0.4 and 0.9
        // seconds into a window reduce to the one from 0.9. take(1) and skip(1) each subscribe to
        // the repository stream.
        Observable.concat(tagObservable.take(1), tagObservable.skip(1).throttleLast(1, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<Tag>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.d(TAG, "gettags.onSubscribe");
                    }

                    @Override
                    public void onNext(List<Tag> tags) {
                        LogUtils.d(TAG, "gettags.onNext:" + tags.size());
                        updateTags(tags);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "gettags.onError:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.e(TAG, "gettags.onComplete:" + tagMap.size());
                    }
                });
    }

    /**
     * Clears before refilling, so tags missing from the new list are removed; no update event is
     * sent for tag changes.
     */
    private void updateTags(List<Tag> tags) {
        tagMap.clear();
        for (Tag tag : tags) {
            tagMap.put(tag.id, tag);
        }
    }

    private void observeRelations() {
        Observable<List<TagAssetRelation>> relationsObservable = tagAssetRelationRepository.getAll();

        // Same pattern as the tag stream: the first list passes at once, and later ones are
        // throttled to one per second.
        Observable.concat(relationsObservable.take(1), relationsObservable.skip(1).throttleLast(1, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<TagAssetRelation>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.d(TAG, "onSubscribe");
                    }

                    @Override
                    public void onNext(List<TagAssetRelation> tagAssetRelations) {
                        LogUtils.d(TAG, "onNext:" + tagAssetRelations.size());
                        updateRelations(tagAssetRelations);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "onError:" + e.toString());
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.e(TAG, "onComplete:" + assetTags.size());
                    }
                });
    }

    /**
     * Groups relations by asset id. For example, relations (a,1), (a,2) and (b,1) give a→{1,2} and
     * b→{1}, and a repeated pair adds nothing. The new map is built fully before it replaces
     * assetTags.
     */
    private void updateRelations(List<TagAssetRelation> relations) {
        Map<String, Set<Long>> newAssetTags = new ConcurrentHashMap<>();
        for (TagAssetRelation relation : relations) {
            Set<Long> tags = newAssetTags.get(relation.assetId);
            if (tags == null) {
                tags = Collections.newSetFromMap(new ConcurrentHashMap<>());
                newAssetTags.put(relation.assetId, tags);
            }
            tags.add(relation.tagId);
        }
        assetTags = newAssetTags;
        notifyChg();
    }

    private void notifyChg() {
        LogUtils.d(TAG, "notifyChg:" + assetTags.size());
        subject.onNext(assetTags.size());
    }
}
