/*
 * Per-asset processing flags keyed by asset id. create sets only the id and isRecognize, so the
 * other flags stay false.
 */
package cn.lorriren.cv.domain.people.entity;

public class CvRecord {
    public String assetId;
    public boolean isBitmapDecodeNull = false;
    public boolean isRecognize = false;
    public boolean isPorn = false;
    public boolean isSimilarity = false;

    public static CvRecord create(String assetId, boolean isRecognize) {
        CvRecord cvRecord = new CvRecord();
        cvRecord.assetId = assetId;
        cvRecord.isRecognize = isRecognize;
        return cvRecord;
    }
}
