/*
 * Describes one detected face: the asset it belongs to, its feature and region, head angles,
 * cluster id and an optional video frame. The private constructor leaves the four create overloads
 * as the only way to build one. Two overloads take an explicit id and two draw a random one.
 */
package cn.lorriren.cv.domain.people.entity;

import java.util.Random;

public class Face {
    /**
     * Sentinel for faces from still images. Every create overload without a videoFrame argument
     * leaves this value in place.
     */
    public static final long NO_VIDEO_FRAME = -1;

    /**
     * 人脸id
     */
    public long faceId;
    /**
     * 资源id
     */
    public String assetId;
    /**
     * 特征
     */
    public Feature feature;
    /**
     * 区域信息
     */
    public Region region;
    /**
     * 类簇Id
     */
    public int clusterId;
    /**
     * 人脸偏航角
     */
    public float yaw;
    /**
     * 人脸俯仰角
     */
    public float pitch;
    /**
     * 人脸翻滚角
     */
    public float roll;
    /**
     * 视频帧位置
     */
    public long videoFrame = NO_VIDEO_FRAME;

    private Face() {

    }

    public static Face create(long faceId, String assetId, Feature feature, Region region, long videoFrame, float yaw, float pitch, float roll) {
        Face face = new Face();
        face.faceId = faceId;
        face.assetId = assetId;
        face.feature = feature;
        face.region = region;
        face.videoFrame = videoFrame;
        face.yaw = yaw;
        face.pitch = pitch;
        face.roll = roll;
        return face;
    }

    public static Face create(String assetId, Feature feature, Region region, float yaw, float pitch, float roll) {
        Face face = new Face();
        // Math.abs makes the random id non-negative, except when nextLong returns Long.MIN_VALUE,
        // whose absolute value is still negative.
        face.faceId = Math.abs(new Random().nextLong());
        face.assetId = assetId;
        face.feature = feature;
        face.region = region;
        face.yaw = yaw;
        face.pitch = pitch;
        face.roll = roll;
        return face;
    }

    public static Face create(String assetId, Feature feature, Region region, long videoFrame, float yaw, float pitch, float roll) {
        Face face = new Face();
        face.faceId = Math.abs(new Random().nextLong());
        face.assetId = assetId;
        face.feature = feature;
        face.region = region;
        face.videoFrame = videoFrame;
        face.yaw = yaw;
        face.pitch = pitch;
        face.roll = roll;
        return face;
    }

    /**
     * Only id and cluster are set. assetId, feature and region stay null, the angles stay zero and
     * videoFrame stays NO_VIDEO_FRAME.
     */
    public static Face create(long faceId, int clusterId) {
        Face face = new Face();
        face.faceId = faceId;
        face.clusterId = clusterId;
        return face;
    }

    @Override
    public String toString() {
        // The feature, the angles and the video frame are left out of the text.
        return new StringBuffer("Face{").append("faceId=").append(faceId)
                .append(", assetId='").append(assetId).append('\'')
                .append(", region=").append(region)
                .append(", clusterId=").append(clusterId)
                .append('}').toString();
    }
}
