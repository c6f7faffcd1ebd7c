/*
 * Response wrapping a UserInfoEntity under user.
 */
package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

public class UserSettingEntity extends BaseEntity implements Serializable {
    public UserInfoEntity user;
}
