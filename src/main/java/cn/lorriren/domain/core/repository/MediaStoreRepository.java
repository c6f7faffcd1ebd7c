/*
 * Contract for the media store: a one-shot list of LocalMedia, plus an Observable of String change
 * notices.
 */
package cn.lorriren.domain.core.repository;

import cn.lorriren.domain.core.entity.LocalMedia;

import io.reactivex.Observable;

import java.util.List;

public interface MediaStoreRepository {
    List<LocalMedia> getAllMedia();

    Observable<String> observeChange();
}
