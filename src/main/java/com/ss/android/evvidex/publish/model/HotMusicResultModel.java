/*
 * One page of popular music: Gson fills list and more by field name, and list stays null if the
 * key is missing.
 */
package com.ss.android.evvidex.publish.model;

import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

@KeepClassAndMembers
public class HotMusicResultModel implements Serializable {
    public ArrayList<MusicModel> list;
    public boolean more;
}
