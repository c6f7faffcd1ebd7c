package cn.lorriren.cv.domain.people.entity;

/** A face's box in its image, each edge as a fraction (0..1) of the image's width or height. */
public class Region {
    public float left;
    public float right;
    public float top;
    public float bottom;

    public static Region create(float left, float right, float top, float bottom) {
        Region region = new Region();
        region.left = left;
        region.right = right;
        region.top = top;
        region.bottom = bottom;
        return region;
    }

    @Override
    public String toString() {
        return "Region{left=" + left + ", right=" + right + ", top=" + top + ", bottom=" + bottom + '}';
    }
}
