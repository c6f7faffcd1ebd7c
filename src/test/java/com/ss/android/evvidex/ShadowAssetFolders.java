package com.ss.android.evvidex;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * AssetManager.list names a folder's own entries, as on Android (robolectric.properties names this shadow):
 * Robolectric lists every file below the folder by its whole path under it ("face/tt_face_v5.0.model" where Android
 * lists "face"), and the app copies asset folders entry by entry (SmashResManager).
 */
@Implements(AssetManager.class)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        Set<String> entries = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }

    @Resetter
    public static void reset() {
        ShadowArscAssetManager10.reset();
    }
}
