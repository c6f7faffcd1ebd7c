package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric, the host here, gives the app no native library folder, and React Native's .so files can't load on
 * it: SoLoader.init has nothing to scan (for the tests and the start; robolectric.properties names it), and a
 * library asked for is missing.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    protected static void loadLibrary(String shortName) {
        throw new UnsatisfiedLinkError("no native library " + shortName + " on this host");
    }
}
