/*
 * Builds the moment asset table from all asset entries, once until release is called. importAssets
 * runs an Rx pipeline that first loads every location into locationMap. It then filters entries
 * and keeps one per similarity group, and turns each kept entry into a MomentAsset whose city,
 * country and tag flags come from locationMap and TagStore. Finally it writes the people links and
 * the assets through MomentAssetsRepository. assetImported is set only after a successful save,
 * and release clears it together with the repository.
 */
package cn.lorriren.moment.domain.entity;

import android.text.TextUtils;

import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.Location;
import cn.lorriren.domain.core.entity.Tag;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.TagStore;
import cn.lorriren.domain.core.repository.AssetRepository;
import cn.lorriren.moment.domain.sqldb.MomentAssetsRepository;
import cn.lorriren.utils.ImportUtil;
import cn.lorriren.utils.LogUtils;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;

@Singleton
public class AssetImporter {
    private AssetEntryStore assetEntryStore;
    private MomentAssetsRepository momentAssetsRepository;
    private TagStore tagStore;
    private PeopleRepository peopleRepository;
    private AssetRepository assetRepository;

    /**
     * Guards importAssets: false until a run succeeds, and reset only by release.
     */
    private boolean assetImported = false;

    /**
     * Maps a location id to its Location. getLocations fills it and mapToMomentAsset reads it;
     * entries are added or replaced, never removed in this class.
     */
    private Map<String, Location> locationMap = new HashMap<>();

    @Inject
    public AssetImporter(AssetEntryStore assetEntryStore, MomentAssetsRepository momentAssetsRepository, TagStore tagStore, PeopleRepository peopleRepository, AssetRepository assetRepository) {
        this.assetEntryStore = assetEntryStore;
        this.momentAssetsRepository = momentAssetsRepository;
        this.tagStore = tagStore;
        this.peopleRepository = peopleRepository;
        this.assetRepository = assetRepository;
    }

    private static final String TAG = "MomentAssetImporter";
    public Single<Boolean> importAssets() {
        if (assetImported) {
            // When an import has already succeeded, emit false at once instead of reading the
            // entries again; a full run emits true, the result of saveAsset.
            return Single.just(false);
        }
        // Steps in order: take the first entry list seen at a 2-second sample tick, and load
        // locations before any entry is mapped. Flatten the list and drop screenshots and entries
        // whose asset isHasBigBrother or isPorn. Group by similarId when it is positive, otherwise
        // by the entry itself, and keep the highest totalScore per group; on a tie the earlier
        // entry stays, because the compare is strict. Then map to MomentAsset, set tag flags,
        // collect, write people rows and save. Example: two entries with similarId 4, scored 0.6
        // and 0.9, reduce to the 0.9 entry.
        return assetEntryStore.getAll(true)
                .sample(2, TimeUnit.SECONDS)
                .firstOrError()
                .doOnSuccess(assetEntries -> getLocations())
                .doOnSuccess(assetEntries -> LogUtils.d(TAG, "assetEntries,count:" + assetEntries.size()))
                .toObservable()
                .flatMapIterable(assetEntries -> assetEntries)
                .filter( assetEntry -> !ImportUtil.isScreenShot(assetEntry.resourcePath))
                .filter( assetEntry -> !assetEntry.asset.isHasBigBrother() && !assetEntry.asset.isPorn())
                .groupBy(assetEntry -> assetEntry.asset.getSimilarId() > 0 ? assetEntry.asset.getSimilarId() : assetEntry)
                .flatMapMaybe(assetEntryGroupedObservable -> assetEntryGroupedObservable.reduce((assetEntry, assetEntry2) -> assetEntry2.asset.getTotalScore() > assetEntry.asset.getTotalScore() ? assetEntry2 : assetEntry))
                .map(assetEntry -> mapToMomentAsset(assetEntry))
                .doOnNext(momentAsset -> getAssetTags(momentAsset))
                .toList()
                .doOnSuccess(momentAssets -> LogUtils.d(TAG, "momentAssets,count:" + momentAssets.size()))
                .doOnSuccess(momentAssets -> importPeoples(momentAssets))
                .map(momentAssets -> saveAsset(momentAssets))
                .doOnSubscribe(disposable -> LogUtils.d(TAG, "onSub"))
                .doOnSuccess(momentAssets ->
                {LogUtils.d(TAG, "onSuccess,count:" + String.valueOf(momentAssets));
                    printAssets();
                    // Set only here, after saving and logging, so a failed run leaves the importer
                    // able to try again.
                    assetImported = true;}
                )
                .doOnError((e) -> {LogUtils.d(TAG, "onError:" + e.toString()); e.printStackTrace();});
    }

    private long peopleIdMe;
    /**
     * Links assets to known people. Each tag id of an asset that equals a People localId becomes
     * one AssetPeople row, and a match of type TYPE_ME also sets hasMe. Example: for an asset
     * tagged {3, 40} where only 40 is a person, one row is written for person 40.
     */
    private void importPeoples(List<MomentAsset> momentAssets) {
        LogUtils.d(TAG, "importPeoples");
        List<AssetPeople> assetTagList = new ArrayList<>();
        List<People> peoples = peopleRepository.getAll();
        Map<Long, People> peopleIdMap = new HashMap<>();
        for (People people : peoples) {
            peopleIdMap.put(people.getLocalId(), people);
        }
        for (MomentAsset momentAsset : momentAssets) {
            Set<Long> tagIds = tagStore.getAssetTags(momentAsset.assetId);
            // Assets without tags add no rows.
            if (tagIds == null) {
                continue;
            }
            for (Long tagId : tagIds) {
                if (peopleIdMap.containsKey(tagId)) {
                    People people = peopleIdMap.get(tagId);
                    AssetPeople assetPeople = new AssetPeople();
                    assetPeople.assetId = momentAsset.assetId;
                    assetPeople.peopleId = people.getLocalId();
                    assetPeople.peopleName = people.getName();
                    assetPeople.peopleType = people.getType();
                    assetTagList.add(assetPeople);
                    if (people.getType() == People.TYPE_ME) {
                        momentAsset.hasMe = true;
                    }
                }
            }
        }
        // All rows are inserted in one call after the loop; the call is made even when the list is
        // empty.
        momentAssetsRepository.insertAssetPeoples(assetTagList);
        LogUtils.d(TAG, "insertAssetPeoples:" + assetTagList.size());
    }

    /**
     * Runs inside the pipeline before any entry is mapped, so every lookup in mapToMomentAsset
     * sees the full set.
     */
    private void getLocations() {
        List<Location> locations = assetRepository.getAllLocations();
        for (Location location : locations) {
            locationMap.put(location.id, location);
        }
    }

    /**
     * Sets flags from an asset's tags. Category tags go to setC1Flag, people tags go to checkIsMe,
     * and other types are ignored; a tag id with no Tag is logged and skipped.
     */
    private void getAssetTags(MomentAsset momentAsset) {
        Set<Long> tagIds = tagStore.getAssetTags(momentAsset.assetId);
        if (tagIds == null) {
            return;
        }
        for (Long tagId : tagIds) {
            Tag tag = tagStore.getTagById(tagId);
            if (tag == null) {
                LogUtils.d(TAG, "tagId: " + tagId + "is null");
                continue;
            }
            if (tag.type == Tag.TYPE_CATEGORY) {
                setC1Flag(momentAsset, tagId);
            } else if (tag.type == Tag.TYPE_PEOPLE){
                checkIsMe(momentAsset, tagId);
            }
        }
    }

    /**
     * Sets hasMe when the people tag id equals peopleIdMe; the Long is unboxed for the compare.
     */
    private void checkIsMe(MomentAsset tagItem, Long tagId) {
        if (peopleIdMe == tagId) {
            tagItem.hasMe = true;
        }
    }

    /**
     * Maps fixed category tag ids to one boolean flag each. An id that matches none of them, such
     * as 8, changes nothing; for example, tag id 12 sets hasTagCat.
     */
    private void setC1Flag(MomentAsset tagItem, Long tagId) {
        if (tagId == 6) {
            tagItem.hasTagBaby = true;
        }
        else if (tagId == 25) {
            tagItem.hasTagBeach = true;
        }
        else if (tagId == 7) {
            tagItem.hasTagBuilding = true;
        }
        else if (tagId == 31) {
            tagItem.hasTagCar = true;
        }
        else if (tagId == 19) {
            tagItem.hasTagCartoon = true;
        }
        else if (tagId == 12) {
            tagItem.hasTagCat = true;
        }
        else if (tagId == 13) {
            tagItem.hasTagDog = true;
        }
        else if (tagId == 28) {
            tagItem.hasTagFlower = true;
        }
        else if (tagId == 5) {
            tagItem.hasTagFood = true;
        }
        else if (tagId == 9) {
            tagItem.hasTagGroup = true;
        }
        else if (tagId == 24) {
            tagItem.hasTagHill = true;
        }
        else if (tagId == 27) {
            tagItem.hasTagIndoor = true;
        }
        else if (tagId == 22) {
            tagItem.hasTagLake = true;
        }
        else if (tagId == 20) {
            tagItem.hasTagNightscape = true;
        }
        else if (tagId == 33) {
            tagItem.hasTagOther = true;
        }
        else if (tagId == 71) {
            tagItem.hasTagSelfie = true;
        }
        else if (tagId == 21) {
            tagItem.hasTagSky = true;
        }
        else if (tagId == 30) {
            tagItem.hasTagStatue = true;
        }
        else if (tagId == 26) {
            tagItem.hasTagStreet = true;
        }
        else if (tagId == 23) {
            tagItem.hasTagSunset = true;
        }
        else if (tagId == 11) {
            tagItem.hasTagText = true;
        }
        else if (tagId == 29) {
            tagItem.hasTagTree = true;
        }
    }

    /**
     * Only logs: prints every stored moment asset and the number of asset-people rows.
     */
    private void printAssets() {
        LogUtils.d(TAG, "printAssets:" + momentAssetsRepository.getAll());
        LogUtils.d(TAG, "printallAssetPeople:" + momentAssetsRepository.getAllAssetPeople().size());
    }

    /**
     * Logs any MomentAsset equal to one seen before, by its equals and hashCode, but still inserts
     * the whole list. It then collects each asset's peoples list and inserts those rows. Always
     * returns true, which becomes the value of the Single.
     */
    private boolean saveAsset(List<MomentAsset> momentAssets) {
        Set<MomentAsset> amomentAssets = new HashSet<>();
        for (MomentAsset ma : momentAssets) {
            if (amomentAssets.contains(ma)) {
                LogUtils.e(TAG, "contains:" + ma);
            } else {
                amomentAssets.add(ma);
            }
        }
        momentAssetsRepository.insert(momentAssets);
        List<AssetPeople> assetPeoples = new ArrayList<>();
        for (MomentAsset ma : momentAssets) {
            assetPeoples.addAll(ma.peoples);
            if (ma.hasMe) {
                LogUtils.d(TAG, "hasme:" + ma.assetId);
            }
        }
        momentAssetsRepository.insertAssetPeoples(assetPeoples);
        return true;
    }

    /**
     * Copies the id, mime, width, height and total score from the entry's Asset into a new
     * MomentAsset.
     */
    private MomentAsset mapToMomentAsset(AssetEntry assetEntry) {
        Asset asset = assetEntry.asset;
        MomentAsset momentAsset = new MomentAsset();
        momentAsset.assetId = asset.localId;
        momentAsset.mime = asset.getMime();
        // The epoch milliseconds are shown at a fixed UTC+8 offset, so midnight UTC reads as
        // 08:00.
        momentAsset.creationTime = OffsetDateTime.ofInstant(Instant.ofEpochMilli(asset.getCreationTime()), ZoneId.of("+8"));
        momentAsset.width = asset.getWidth();
        momentAsset.height = asset.getHeight();
        // City and country are set only when the location id is non-empty and found in
        // locationMap; otherwise they keep their default values.
        if (!TextUtils.isEmpty(asset.getLocationId())) {
            Location location = locationMap.get(asset.getLocationId());
            if (location != null) {
                momentAsset.city = location.city;
                momentAsset.country = location.country;
            }
        }
        momentAsset.score = asset.getTotalScore();
        return momentAsset;
    }

    /**
     * Resets the guard and clears the stored moment assets so that the next importAssets runs in
     * full; locationMap is kept.
     */
    public void release() {
        assetImported = false;
        LogUtils.d(TAG, "release:");
        momentAssetsRepository.clear();
    }
}
