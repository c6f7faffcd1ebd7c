/*
 * Keeps per-asset processing flags in DbCvRecord rows and answers whether an asset can be skipped.
 * upsert reads the stored row, then either inserts a newly mapped row or writes the merged flags
 * back. Each skip check reads a single row by assetId.
 */
package cn.lorriren.repository.persistent;

import cn.lorriren.cv.domain.people.entity.CvRecord;
import cn.lorriren.cv.domain.people.repository.CvRecordRepository;
import cn.lorriren.repository.persistent.mappers.CvRecordMapper;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

public class CvRecordRepositoryImpl implements CvRecordRepository {

    private AppDatabase db = AppDatabase.getDatabase();

    @Inject
    public CvRecordRepositoryImpl() {

    }

    @Override
    public void upsert(CvRecord cvRecord) {
        // A null result means the asset has no record, so the insert branch stores the whole
        // mapped CvRecord.
        DbCvRecord dbCvRecord = db.cvRecordDao().query(cvRecord.assetId);

        if (dbCvRecord == null) {
            db.cvRecordDao().insert(CvRecordMapper.mapToDb(cvRecord));
        } else {
            // a flag once set stays set; merge the new flags into the stored record
            dbCvRecord.isPorn = dbCvRecord.isPorn || cvRecord.isPorn;
            dbCvRecord.isBitmapDecodeNull = dbCvRecord.isBitmapDecodeNull || cvRecord.isBitmapDecodeNull;
            dbCvRecord.isRecognize = dbCvRecord.isRecognize || cvRecord.isRecognize;
            dbCvRecord.isSimilarity = dbCvRecord.isSimilarity || cvRecord.isSimilarity;

            db.cvRecordDao().update(dbCvRecord);
        }
    }

    @Override
    public boolean shouldSkipByAssetId(String assetId) {
        DbCvRecord dbCvRecord = db.cvRecordDao().query(assetId);
        // An asset is skipped when its record exists and isBitmapDecodeNull, isRecognize or isPorn
        // is set. isSimilarity is left to shouldSkipSimilarByAssetId, so a record with only
        // isSimilarity true gives false here and true there, and a missing record gives false in
        // both.
        return dbCvRecord != null && (dbCvRecord.isBitmapDecodeNull || dbCvRecord.isRecognize || dbCvRecord.isPorn);
    }

    @Override
    public boolean shouldSkipSimilarByAssetId(String assetId) {
        DbCvRecord dbCvRecord = db.cvRecordDao().query(assetId);
        return dbCvRecord != null && dbCvRecord.isSimilarity;
    }

    @Override
    public Observable<List<CvRecord>> getAll() {
        return db.cvRecordDao().getAll().map(l -> CvRecordMapper.map(l)).toObservable();
    }
}
