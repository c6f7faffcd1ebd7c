/*
 * Serializable bundle of an Int postion (default 0), a Pager and an ArrayList of PostCard.
 */
package com.ss.android.evvidex.photomovie.model

import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.net.Pager

import java.io.Serializable
import java.util.ArrayList

open class MusicAlbumListPram(
    var postion: Int = 0,
    var pager: Pager,
    var list: ArrayList<PostCard>
) : Serializable
