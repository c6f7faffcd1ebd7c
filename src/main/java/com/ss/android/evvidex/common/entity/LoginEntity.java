package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * A signed-in account: its identity, token, name and avatar. isLogin is false for an account
 * that was just registered.
 */
public class LoginEntity implements Serializable {
    public String identity = "";
    public String token = "";
    public String name = "";
    public String icon = "";
    public boolean isLogin;
}
