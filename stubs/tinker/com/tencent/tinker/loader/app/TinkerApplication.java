/*
 * Stand-in for Tinker's TinkerApplication (see com.tencent.tinker.entry.ApplicationLike): the base of Bugly's reflecting patch application (not this app's application).
 */
package com.tencent.tinker.loader.app;

import android.app.Application;

public abstract class TinkerApplication extends Application {
    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
    }
}
