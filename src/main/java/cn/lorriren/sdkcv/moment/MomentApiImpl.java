/*
 * Implements MomentApi over components fetched from DiComponents.getAppComponent() on every call.
 * Reads take the moments stream from startMomentRecommand() and enrich each emitted list with
 * resolved asset entries. Deletions are handed to the delete use cases on the RxJava IO scheduler,
 * and the methods return at once.
 */
package cn.lorriren.sdkcv.moment;

import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.usecase.GetAssetEntriesByAssetIds;
import cn.lorriren.moment.domain.entity.Moment;
import cn.lorriren.moment.domain.usecase.DeleteAllMoments;
import cn.lorriren.moment.domain.usecase.DeleteMoments;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MomentApiImpl implements MomentApi {


    @Override
    public Observable<List<EpMoment>> getMoments() {
        return DiComponents.getAppComponent()
                .startMomentRecommand()
                .getMoments()
                .map(this::mapToEpMoment);

    }

    /**
     * Runs inside map, so it runs once per emitted list on the upstream thread. The lookup use
     * case is fetched once per list and then queried once per moment with that moment's asset ids.
     * Output keeps input order, and an empty list yields an empty result.
     */
    private List<EpMoment> mapToEpMoment(List<Moment> list) {
        GetAssetEntriesByAssetIds getAssetEntries =
                DiComponents.getAppComponent().getAssetEntriesByAssetIds();
        List<EpMoment> result = new ArrayList<>();
        for (Moment moment : list) {
            List<AssetEntry> assetEntries = getAssetEntries.get(moment.assets);
            result.add(new EpMoment(moment, assetEntries));
        }
        return result;

    }

    @Override
    public void refreshMoments() {
        DiComponents.getAppComponent()
                .startMomentRecommand()
                .refreshMoments();
    }

    @Override
    public void removeMoments(List<String> ids) {
        DeleteMoments deleteMoments = DiComponents.getAppComponent().deleteMoments();
        // Just(0) only acts as a trigger: doOnNext runs the delete, and
        // subscribeOn(Schedulers.io()) moves it off the caller's thread, so the method returns
        // before the deletion finishes.
        Observable.just(0)
                .doOnNext(integer -> deleteMoments.delete(ids))
                .subscribeOn(Schedulers.io())
                .subscribe();

    }

    @Override
    public void removeAllMoments() {
        DeleteAllMoments deleteMoments = DiComponents.getAppComponent().deleteAllMoments();
        Observable.just(0)
                .doOnNext(integer -> deleteMoments.deleteAll())
                .subscribeOn(Schedulers.io())
                .subscribe();

    }
}
