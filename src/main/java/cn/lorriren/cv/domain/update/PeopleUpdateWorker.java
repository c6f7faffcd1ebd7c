/*
 * Subscribes to the stored people list and treats each emission as one batch. For each person in
 * the batch it checks the chosen face and, if needed, points the person at the first face in the
 * repository's order. An empty or null list counts as empty data.
 */
package cn.lorriren.cv.domain.update;

import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.People;
import cn.lorriren.cv.domain.people.repository.FaceRepository;
import cn.lorriren.cv.domain.people.repository.PeopleRepository;
import cn.lorriren.domain.core.model.AssetEntryStore;
import cn.lorriren.domain.core.model.AssetStore;
import cn.lorriren.domain.update.DataUpdateWorker;
import cn.lorriren.utils.LogUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps each person's cover face current: a person whose face is missing or no longer stored
 * gets the newest of its faces.
 */
@Singleton
public class PeopleUpdateWorker extends DataUpdateWorker<List<People>> {
    private final PeopleRepository peopleRepository;
    private final FaceRepository faceRepository;
    private final AssetStore assetStore;
    private final AssetEntryStore assetEntryStore;

    @Inject
    public PeopleUpdateWorker(PeopleRepository peopleRepository, FaceRepository faceRepository,
                              AssetStore assetStore, AssetEntryStore assetEntryStore) {
        this.peopleRepository = peopleRepository;
        this.faceRepository = faceRepository;
        this.assetStore = assetStore;
        this.assetEntryStore = assetEntryStore;
        TAG = "EP_PeopleUpdateWorker";
    }

    @Override
    protected void onSubscribe() {
        // Each emitted people list is handed to setDataToBeProcess on the scheduler; errors from
        // the stream are logged under TAG.
        worker = peopleRepository.getAllOb()
                .observeOn(scheduler)
                .subscribe(this::setDataToBeProcess, e -> LogUtils.e(TAG, "peoples:" + e));
    }

    @Override
    protected boolean isEmptyData(List<People> peoples) {
        return peoples == null || peoples.isEmpty();
    }

    @Override
    protected void processData(List<People> peoples) {
        try {
            for (People people : peoples) {
                // A person keeps their face when the id is nonzero and that face is still stored;
                // an id of 0 means there is no face.
                if (people.getFaceId() != 0 && faceRepository.getFace(people.getFaceId()) != null) {
                    continue;
                }
                List<Face> faces = faceRepository.getOrderedFaceByPeople(people.getLocalId());
                if (!faces.isEmpty()) {
                    // A person with no faces at all is left unchanged.
                    peopleRepository.updatePeopleFace(people.getLocalId(), faces.get(0).faceId);
                }
            }
        } finally {
            // setDone runs in finally, so it is reached even when a repository call throws.
            setDone();
        }
    }
}
