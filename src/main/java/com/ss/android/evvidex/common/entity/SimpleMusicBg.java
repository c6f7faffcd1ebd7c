/*
 * Minimal IMusicBg implementation holding an image path and a nullable background parameter. A
 * static factory turns a list of paths into instances in the same order.
 */
package com.ss.android.evvidex.common.entity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SimpleMusicBg implements IMusicBg {
    public String path;
    private MusicBgParam mShowLocation = null;

    public SimpleMusicBg() {
    }

    public static ArrayList<SimpleMusicBg> getSimpleMusicBgList(@Nullable List<String> list,
                                                                boolean addPrefix) {
        int capacity = 16;
        if (list != null && list.size() != 0) {
            capacity = list.size();
        }
        ArrayList<SimpleMusicBg> bgList = new ArrayList<>(capacity);
        if (list != null && list.size() > 0) {
            for (String path : list) {
                SimpleMusicBg bg = new SimpleMusicBg();
                if (addPrefix) {
                    path = "file://" + path;
                }
                bg.path = path;
                bgList.add(bg);
            }
        }
        return bgList;
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public MusicBgParam getBgParam() {
        return mShowLocation;
    }

    @Override
    public void setBgParam(@org.jetbrains.annotations.Nullable MusicBgParam musicBgParam) {
        mShowLocation = musicBgParam;
    }
}
