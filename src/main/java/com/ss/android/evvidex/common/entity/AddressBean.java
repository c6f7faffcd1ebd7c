package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * A province, city or area: its code (id), its name, and the code of the place it belongs to
 * (code; a province's is its own).
 */
public class AddressBean implements Serializable {
    public String id;
    public String name;
    public String code;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
