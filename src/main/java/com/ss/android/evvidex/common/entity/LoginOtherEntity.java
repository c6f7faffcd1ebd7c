package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * The result of signing in with another platform: the account when it exists, else (isNew == 1)
 * the platform's user in data, to register.
 */
public class LoginOtherEntity implements Serializable {
    public String identity = "";
    public String token = "";
    public String name = "";
    public String icon = "";
    public boolean isLogin;
    public int isNew;
    public OtherUser data;

    public static class OtherUser implements Serializable {
        public String name;
        public String service_name;
        public String service_uid;
    }
}
