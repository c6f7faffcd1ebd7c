/*
 * Copies per-asset records, made of an asset id and four flags, between CvRecord and DbCvRecord
 * field by field in both directions.
 */
package cn.lorriren.repository.persistent.mappers;

import cn.lorriren.cv.domain.people.entity.CvRecord;
import cn.lorriren.repository.persistent.DbCvRecord;

import java.util.ArrayList;
import java.util.List;

public class CvRecordMapper {

    public static DbCvRecord mapToDb(CvRecord cvRecord) {
        DbCvRecord record = new DbCvRecord();
        record.assetId = cvRecord.assetId;
        record.isBitmapDecodeNull = cvRecord.isBitmapDecodeNull;
        record.isRecognize = cvRecord.isRecognize;
        record.isPorn = cvRecord.isPorn;
        record.isSimilarity = cvRecord.isSimilarity;
        return record;
    }

    /**
     * Preallocates capacity to the input size and keeps input order; this loop repeats the copying
     * in map(DbCvRecord) instead of calling it.
     */
    public static List<CvRecord> map(List<DbCvRecord> dbCvList) {
        List<CvRecord> cvRecords = new ArrayList<>(dbCvList.size());
        for (DbCvRecord dbCvRecord : dbCvList) {
            CvRecord cvRecord = new CvRecord();
            cvRecord.assetId = dbCvRecord.assetId;
            cvRecord.isBitmapDecodeNull = dbCvRecord.isBitmapDecodeNull;
            cvRecord.isRecognize = dbCvRecord.isRecognize;
            cvRecord.isPorn = dbCvRecord.isPorn;
            cvRecord.isSimilarity = dbCvRecord.isSimilarity;
            cvRecords.add(cvRecord);
        }
        return cvRecords;
    }

    /**
     * The three methods copy the same five fields separately, so a new field has to be added to
     * each of them or it is lost in that direction.
     */
    public static CvRecord map(DbCvRecord db) {
        CvRecord cvRecord = new CvRecord();
        cvRecord.assetId = db.assetId;
        cvRecord.isBitmapDecodeNull = db.isBitmapDecodeNull;
        cvRecord.isRecognize = db.isRecognize;
        cvRecord.isPorn = db.isPorn;
        cvRecord.isSimilarity = db.isSimilarity;
        return cvRecord;
    }
}
