/*
 * Contract for reading, refreshing and deleting moments, with reads exposed as an RxJava stream of
 * EpMoment lists.
 */
package cn.lorriren.sdkcv.moment;

import io.reactivex.Observable;

import java.util.List;

public interface MomentApi {
    Observable<List<EpMoment>> getMoments();

    void refreshMoments();

    void removeMoments(List<String> ids);

    void removeAllMoments();

}
