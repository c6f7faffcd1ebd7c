/*
 * Contract for upserting CV records, answering two per-asset skip checks, and streaming all stored
 * records as an Observable.
 */
package cn.lorriren.cv.domain.people.repository;

import cn.lorriren.cv.domain.people.entity.CvRecord;

import io.reactivex.Observable;

import java.util.List;

public interface CvRecordRepository {

    void upsert(CvRecord record);

    boolean shouldSkipByAssetId(String assetId);

    boolean shouldSkipSimilarByAssetId(String assetId);

    Observable<List<CvRecord>> getAll();
}
