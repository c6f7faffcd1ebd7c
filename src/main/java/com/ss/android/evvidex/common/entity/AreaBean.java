package com.ss.android.evvidex.common.entity;

/**
 * A row of the address table that AreaBeanDao reads.
 */
public class AreaBean extends AddressBean {
}
