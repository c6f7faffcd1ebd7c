/*
 * Holds a single debug switch, set to false, as a boxed Boolean constant.
 */
package com.bytedance.bdtracker;

public final class FeatureFlags {

    public static final Boolean DEBUG = false;
}
