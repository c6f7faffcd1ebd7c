package com.ss.android.evvidex.common.entity;

/**
 * A row of the address table that ProvinceBeanDao reads.
 */
public class ProvinceBean extends AddressBean {
}
