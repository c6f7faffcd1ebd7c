/*
 * Combines the stored people with the assets matched by a query. Each person's tagged assets among
 * them are counted, people under the minimum are dropped, and a cover face is attached to the
 * rest. A new list is built every time either source emits.
 */
package cn.lorriren.cv.domain.people.usecase;

import android.util.Pair;

import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.entity.PeopleCover;
import cn.lorriren.cv.domain.people.entity.PeopleQuery;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.TagStore;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByQuery;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The people with at least the query's minimum of photos among the query's assets, most photos
 * first, each with its count and the face that covers it.
 */
public class GetPeoples {
    private final PeopleRepository peopleRepository;
    private final FaceRepository faceRepository;
    private final TagStore tagStore;
    private final AssetEntryStore assetEntryStore;
    private final GetAssetEntriesByQuery getAssetEntriesByQuery;

    @Inject
    public GetPeoples(PeopleRepository peopleRepository, FaceRepository faceRepository, TagStore tagStore,
                      AssetEntryStore assetEntryStore, GetAssetEntriesByQuery getAssetEntriesByQuery) {
        this.peopleRepository = peopleRepository;
        this.faceRepository = faceRepository;
        this.tagStore = tagStore;
        this.assetEntryStore = assetEntryStore;
        this.getAssetEntriesByQuery = getAssetEntriesByQuery;
    }

    public Observable<List<Pair<People, PeopleCover>>> get(PeopleQuery query) {
        // combineLatest waits until both sources have emitted once. After that, a change to either
        // the people or the assets reruns withCovers with the latest value of each.
        return Observable.combineLatest(peopleRepository.getAllOb(),
                getAssetEntriesByQuery.getAll(query.getAssetQuery()),
                (peoples, entries) -> withCovers(peoples, entries, query.getMinCount()));
    }

    private List<Pair<People, PeopleCover>> withCovers(List<People> peoples, List<AssetEntry> entries, int minCount) {
        List<Pair<People, PeopleCover>> result = new ArrayList<>();
        for (People people : peoples) {
            int count = 0;
            for (AssetEntry entry : entries) {
                // A person's localId is used as the tag id, so the count is the number of matched
                // assets carrying that person's tag.
                if (tagStore.assetHasTag(entry.asset.getLocalId(), people.getLocalId())) {
                    count++;
                }
            }
            // The count is set on the People object itself, including people who are then dropped
            // for having too few assets.
            people.setCount(count);
            if (count < minCount) {
                continue;
            }
            PeopleCover cover = getCover(people);
            // A person with no face to show is left out even when the count passes the minimum.
            if (cover != null) {
                result.add(Pair.create(people, cover));
            }
        }
        // Collections.sort is stable, so people with equal counts keep the repository's order.
        Collections.sort(result, (a, b) -> b.first.getCount() - a.first.getCount());
        return result;
    }

    private PeopleCover getCover(People people) {
        // A faceId of 0 means there is no chosen face. If the chosen face is no longer stored, the
        // first face in the repository's order for that person is used instead.
        Face face = people.getFaceId() != 0 ? faceRepository.getFace(people.getFaceId()) : null;
        if (face == null) {
            List<Face> faces = faceRepository.getOrderedFaceByPeople(people.getLocalId());
            if (faces.isEmpty()) {
                return null;
            }
            face = faces.get(0);
        }
        List<AssetEntry> entries = assetEntryStore.getEntriesByAssetIds(Collections.singletonList(face.assetId));
        // The entry is null when no asset entry exists for the face's asset; the region is still
        // returned.
        return new PeopleCover(face.region, entries.isEmpty() ? null : entries.get(0));
    }
}
