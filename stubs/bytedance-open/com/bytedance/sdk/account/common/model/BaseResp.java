// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The partner app's answer: errorCode 0 is success, -2 a cancel.
package com.bytedance.sdk.account.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    /** The answer's own fields, from the intent of the partner app. */
    public abstract void fromBundle(Bundle bundle);
}
