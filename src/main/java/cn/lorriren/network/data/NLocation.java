package cn.lorriren.network.data;

import java.util.List;

/** A place that the API resolves a GPS position to. */
public class NLocation extends NData {
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public List<String> business;
}
