package com.ss.android.evvidex.common.entity;

/**
 * A row of the address table that CityBeanDao reads.
 */
public class CityBean extends AddressBean {
}
