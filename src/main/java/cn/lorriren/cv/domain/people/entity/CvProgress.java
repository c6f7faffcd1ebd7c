/*
 * Mutable snapshot of scan state: working, done and scanning flags plus asset, people and face
 * counts.
 */
package cn.lorriren.cv.domain.people.entity;

import androidx.annotation.NonNull;

public class CvProgress {
    public boolean isWorking;
    public boolean isDone;
    public boolean isScanning;
    public int allAssetCount;
    public int doneAssetCount;
    public int peopleCount;
    public int faceCount;

    public CvProgress() {
    }

    @NonNull
    @Override
    public String toString() {
        // Prints done/all as one fraction, for example 12/40; isScanning is left out.
        return "CvProgress::isWorking:" + isWorking + "|isDone:" + isDone + "|progress:" + doneAssetCount + "/" + allAssetCount +
                "|peoples:" + peopleCount + "|faceCount:" + faceCount;
    }
}
