package cn.lorriren.domain.core.entity;

import java.util.List;

/** A resolved place; assets refer to it by id (Asset.locationId). */
public class Location {
    public String id;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public List<String> business;
}
