/*
 * Holds one decoded bitmap with where it came from: the asset id, a capture timestamp, an
 * orientation value and, for video, a frame position. create fills every field from its arguments
 * in one call.
 */
package cn.lorriren.cv.domain.people.entity;

import android.graphics.Bitmap;

public class BitmapInfo {


    public static final int INVALID_VIDEO_FRAME = -1;

    public Bitmap bitmap;
    public boolean isVideoFrame;
    public long videoFrame;
    public int orient;
    public long timestamp;
    public String assetId;

    public static BitmapInfo create(boolean isVideoFrame, long videoFrame, int orient, Bitmap bitmap, long timestamp, String assetId) {
        BitmapInfo bitmapInfo = new BitmapInfo();
        bitmapInfo.bitmap = bitmap;
        bitmapInfo.isVideoFrame = isVideoFrame;
        bitmapInfo.videoFrame = videoFrame;
        bitmapInfo.orient = orient;
        bitmapInfo.timestamp = timestamp;
        bitmapInfo.assetId = assetId;
        return bitmapInfo;
    }

}
