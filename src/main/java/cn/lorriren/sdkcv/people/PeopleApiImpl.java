/*
 * Implements PeopleApi by forwarding each call to a use case obtained from
 * DiComponents.getAppComponent() at call time. Only getPeoples transforms its result, mapping
 * pairs of people and covers to EpPeople, and only getProgressInfo changes the timing of what it
 * emits.
 */
package cn.lorriren.sdkcv.people;

import cn.lorriren.cv.domain.people.entity.CvProgress;
import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.PeopleMarkReq;
import cn.lorriren.cv.domain.people.entity.PeopleQuery;
import cn.lorriren.dicomponent.DiComponents;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetQuery;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PeopleApiImpl implements PeopleApi {
    @Override
    public Observable<List<EpPeople>> getPeoples() {
        return getPeoples(PeopleQuery.create());
    }

    @Override
    public Observable<List<EpPeople>> getPeoples(PeopleQuery query) {
        return DiComponents.getAppComponent()
                .getPeoples()
                .get(query)
                .map(peoplesWithCover -> EpPeopleMapper.mapWithCovers(peoplesWithCover));
    }

    @Override
    public Observable<List<AssetEntry>> getAssetsByPeople(AssetQuery query) {
        return DiComponents.getAppComponent()
                .getAssetEntriesByQuery()
                .getAll(query);
    }

    @Override
    public Observable<CvProgress> getProgressInfo() {
        // Delay shifts every emitted progress value by 1.5 seconds on RxJava's computation
        // scheduler, so the first value arrives no sooner than 1500 ms after subscription.
        return DiComponents.getAppComponent()
                .getCvDebugInfo()
                .getAllInfo()
                .delay(1500, TimeUnit.MILLISECONDS);
    }

    @Override
    public Observable<Boolean> markPeoples(PeopleMarkReq peopleMarkReq) {
        return DiComponents.getAppComponent()
                .markPeoples()
                .mark(peopleMarkReq);
    }

    @Override
    public List<Face> getFaces() {
        // Runs on the caller's thread and returns whatever the face use case returns.
        return DiComponents.getAppComponent()
                .getFace()
                .get();
    }
}
