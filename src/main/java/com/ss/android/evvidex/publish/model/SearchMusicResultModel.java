/*
 * Music search result filled by Gson, using the field names as JSON keys; musicList stays null
 * when the key is missing.
 */
package com.ss.android.evvidex.publish.model;

import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

@KeepClassAndMembers
public class SearchMusicResultModel implements Serializable {
    public ArrayList<MusicModel> musicList;
    public int count;
    public boolean more;
}
