package cn.lorriren.domain.core.entity;

/** A GPS position as the location API takes it. */
public class LatLong {
    public double latitude;
    public double longitude;

    public LatLong(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
