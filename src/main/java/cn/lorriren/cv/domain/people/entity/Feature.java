package cn.lorriren.cv.domain.people.entity;

/** A face's feature vector, stored as the DbFace data blob. */
public class Feature {
    public float[] data;

    public static Feature create(float[] data) {
        Feature feature = new Feature();
        feature.data = data;
        return feature;
    }
}
