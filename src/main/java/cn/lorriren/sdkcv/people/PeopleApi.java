/*
 * Contract for listing people, their assets, analysis progress and faces, and for marking people.
 * Every call except getFaces returns an RxJava Observable.
 */
package cn.lorriren.sdkcv.people;

import cn.lorriren.cv.domain.people.entity.CvProgress;
import cn.lorriren.cv.domain.people.entity.Face;
import cn.lorriren.cv.domain.people.entity.PeopleMarkReq;
import cn.lorriren.cv.domain.people.entity.PeopleQuery;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.AssetQuery;

import io.reactivex.Observable;

import java.util.List;

public interface PeopleApi {
    Observable<List<EpPeople>> getPeoples();

    Observable<List<EpPeople>> getPeoples(PeopleQuery query);

    Observable<List<AssetEntry>> getAssetsByPeople(AssetQuery query);

    Observable<CvProgress> getProgressInfo();

    Observable<Boolean> markPeoples(PeopleMarkReq req);

    /**
     * Returns the list directly rather than as an Observable.
     */
    List<Face> getFaces();
}
