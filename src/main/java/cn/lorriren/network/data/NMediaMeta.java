/*
 * Package-private holder for width, height, orientation, a location string and an int duration;
 * only classes in this package can name it, and its toString prints every field.
 */
package cn.lorriren.network.data;

class NMediaMeta {
    public int width;
    public int height;
    public int orientation;
    public String location;
    public int duration;

    @Override
    public String toString() {
        return "NMediaMeta{" +
                "width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                ", location='" + location + '\'' +
                ", duration=" + duration +
                '}';
    }
}
