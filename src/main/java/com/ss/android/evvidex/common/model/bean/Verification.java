package com.ss.android.evvidex.common.model.bean;

import java.io.Serializable;

/**
 * A verification of a user (the "V" or "P" mark): its kind and the reason shown.
 */
public class Verification implements Serializable {
    public int verification_type;
    public String verification_reason;
}
