package com.ss.android.evvidex.common.rn;

/**
 * A page that hosts a React Native module: the module's name, and the Gecko channel its
 * hot-fix bundle comes from.
 */
public interface IRNModel {
    String getModuleName();

    String getChannelName();
}
