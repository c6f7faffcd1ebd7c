package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * The base of the API's result bodies.
 */
public class BaseEntity implements Serializable {
}
