/*
 * Bundles one image job for a vision step: raw pixel bytes with their size, stride, format and
 * orientation, two feature matrices, an existing cluster map, a feature index map, and the source
 * asset and video frame. Instances come only from the nested Builder. Its chained setters collect
 * values, and build copies them into a new TaskParams, which offers only getters. Arrays, the map
 * and the SparseArray pass by reference at every step, so a caller that still holds them sees any
 * later change made through a getter's result.
 */
package cn.lorriren.cv.domain.people.entity;

import android.util.SparseArray;

import java.util.List;
import java.util.Map;

public class TaskParams {

    private byte[] srcImage;
    private byte[] blendBuffer;
    private int imageWidth;
    private int imageHeight;
    private int imageStride;
    private int pixelFormat;
    private int orientation;
    private long timestamp;
    /**
     * Nothing ties the sizes of these matrices to each other or to featureIndexMap, so keeping
     * them consistent is up to the caller.
     */
    private float[][] oldFeatures;
    private float[][] newFeatures;
    private Map<Integer, List<Integer>> oldCluster;
    private SparseArray<Long> featureIndexMap;
    private boolean isVideoFrame;
    private long videoFrame;
    private String assetId;

    /**
     * Returns the stored array itself, so writes to it reach every holder of this TaskParams.
     */
    public byte[] getSrcImage() {
        return srcImage;
    }

    public byte[] getBlendBuffer() {
        return blendBuffer;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageStride() {
        return imageStride;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float[][] getOldFeatures() {
        return oldFeatures;
    }

    public float[][] getNewFeatures() {
        return newFeatures;
    }

    public Map<Integer, List<Integer>> getOldCluster() {
        return oldCluster;
    }

    public SparseArray<Long> getFeatureIndexMap() {
        return featureIndexMap;
    }

    public boolean isVideoFrame() {
        return isVideoFrame;
    }

    public long getVideoFrame() {
        return videoFrame;
    }

    public String getAssetId() {
        return assetId;
    }

    @Override
    public String toString() {
        // Prints only timestamp and assetId, which keeps the large byte and feature arrays out of
        // log output.
        return new StringBuffer("TaskParams{").append("timestamp=").append(timestamp)
                .append(", assetId='").append(assetId).append('\'')
                .append('}').toString();
    }

    /**
     * Fields are package-private and start at Java defaults, so any setter left uncalled leaves 0,
     * false or null. videoFrame then stays 0, not Face.NO_VIDEO_FRAME or
     * BitmapInfo.INVALID_VIDEO_FRAME.
     */
    public static class Builder {
        byte[] srcImage;
        byte[] blendBuffer;
        int imageWidth;
        int imageHeight;
        int imageStride;
        int pixelFormat;
        int orientation;
        long timestamp;
        float[][] oldFeatures;
        float[][] newFeatures;
        Map<Integer, List<Integer>> oldCluster;
        SparseArray<Long> featureIndexMap;
        boolean isVideoFrame;
        long videoFrame;
        String assetId;

        /**
         * Each setter overwrites its field and returns this, so calls can be chained and a
         * repeated setter keeps only its last value.
         */
        public Builder srcImage(byte[] srcImage) {
            this.srcImage = srcImage;
            return this;
        }

        public Builder blendBuffer(byte[] blendBuffer) {
            this.blendBuffer = blendBuffer;
            return this;
        }

        /**
         * Some setter names are shorter than the fields they fill: width, height, format and
         * orient set imageWidth, imageHeight, pixelFormat and orientation.
         */
        public Builder width(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Builder height(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Builder imageStride(int imageStride) {
            this.imageStride = imageStride;
            return this;
        }

        public Builder format(int pixelFormat) {
            this.pixelFormat = pixelFormat;
            return this;
        }

        public Builder orient(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder oldFeatures(float[][] oldFeatures) {
            this.oldFeatures = oldFeatures;
            return this;
        }

        public Builder newFeatures(float[][] newFeatures) {
            this.newFeatures = newFeatures;
            return this;
        }

        public Builder oldCluster(Map<Integer, List<Integer>> oldCluster) {
            this.oldCluster = oldCluster;
            return this;
        }

        public Builder featureIndexMap(SparseArray<Long> featureIndexMap) {
            this.featureIndexMap = featureIndexMap;
            return this;
        }

        public Builder isVideoFrame(boolean isVideoFrame) {
            this.isVideoFrame = isVideoFrame;
            return this;
        }

        public Builder videoFrame(long videoFrame) {
            this.videoFrame = videoFrame;
            return this;
        }

        public Builder assetId(String assetId) {
            this.assetId = assetId;
            return this;
        }

        /**
         * Copies every builder field, timestamp included, into a fresh TaskParams. The builder
         * stays usable, and later builds share the same array and map references.
         */
        public TaskParams build() {
            TaskParams task = new TaskParams();
            task.srcImage = this.srcImage;
            task.blendBuffer = this.blendBuffer;
            task.imageWidth = this.imageWidth;
            task.imageHeight = this.imageHeight;
            task.imageStride = this.imageStride;
            task.pixelFormat = this.pixelFormat;
            task.orientation = this.orientation;
            task.oldFeatures = this.oldFeatures;
            task.newFeatures = this.newFeatures;
            task.oldCluster = this.oldCluster;
            task.featureIndexMap = this.featureIndexMap;
            task.isVideoFrame = this.isVideoFrame;
            task.videoFrame = this.videoFrame;
            task.timestamp = this.timestamp;
            task.assetId = this.assetId;
            return task;
        }
    }
}
